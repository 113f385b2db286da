package net.alberex.android.map;

/**
 * Yields cells in rings around the center. The first call returns the center, the second its
 * (0,-1) neighbor, and each later ring has sides of _level steps.
 */
public class MapMarkerGridSpiralStepper {
    private MapMarkerGrid.MapMarkerGridPosition _position;
    private int _level = 1;
    private int _direction = 0;
    private int _stepCounter = 0;
    private int _stepsForDirection = 1;

    public MapMarkerGridSpiralStepper(MapMarkerGrid.MapMarkerGridPosition center) {
        _position = center;
    }

    public MapMarkerGrid.MapMarkerGridPosition stepAndGetNextNodeInSpiral() {
        if (_stepCounter == 0) {
            // Start at center
            ++_stepCounter;
        } else {
            // Step offsets per direction
            int[][] deltaDirectionList = {
                    {-1, 1},
                    {1, 1},
                    {1, 0},
                    {0, -1},
                    {0, -1},
                    {0, -1},
                    {-1, 0},
                    {-1, -1}
            };

            // Check if initial move coming from center has been done
            if (_stepCounter == 1) {
                // First step away from the center
                MapMarkerGrid.MapMarkerGridPosition movedPosition = _position.getMovedPosition(deltaDirectionList[5][0], deltaDirectionList[5][1]);
                ++_stepCounter;

                _position = movedPosition;
            } else // The initial move was already done and counted
            {
                // Select step according to direction table
                int stepId = _direction;

                // On the last side of a ring, every step but the final one moves (-1,0). The final
                // step moves (-1,-1) outward to start the next ring.
                if (_direction == 5) // Last direction of a level
                {
                    if (_stepsForDirection < _level) {
                        stepId = 6;
                    } else {
                        stepId = 7;
                    }
                }

                // Set new position while counting steps
                MapMarkerGrid.MapMarkerGridPosition movedPosition = _position.getMovedPosition(deltaDirectionList[stepId][0], deltaDirectionList[stepId][1]);
                // After _level steps in one direction the stepper turns. After six directions, the
                // ring level grows by one.
                ++_stepsForDirection;
                ++_stepCounter;

                // Reset steps_for_direction and switch to next direction when max. steps for current direction reached
                if (_stepsForDirection > _level) {
                    _stepsForDirection = 1;
                    ++_direction;
                }
                // Reset direction (and go to next level) when all directions have been walked
                if (_direction >= 6) {
                    _direction = 0;
                    ++_level;
                }

                _position = movedPosition;
            }
        }

        return _position;
    }
}

/*
 * Presents two questions as radio groups and keeps the continue button disabled until both are
 * answered and the first is not answered with its negative radio, showing a warning while it is.
 * Each selection change re-evaluates that rule. Pressing continue builds a Questionnaire from the
 * selections and hands it to the hosting activity through
 * OnLegalQuestionsFragmentInteractionListener. Two optional help buttons open help URLs through
 * Util.openURL.
 */
package net.alberex.android.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import net.alberex.android.R;
import net.alberex.android.model.Questionnaire;
import net.alberex.android.util.Util;

public class LegalQuestionsFragment extends Fragment implements RadioGroup.OnCheckedChangeListener, View.OnClickListener {

    private OnLegalQuestionsFragmentInteractionListener mListener;

    private RadioGroup mQuestion1;
    private RadioGroup mQuestion2;
    private Button mButton;
    private TextView mWarning;

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment LegalQuestionsFragment.
     */
    public static LegalQuestionsFragment newInstance() {
        LegalQuestionsFragment fragment = new LegalQuestionsFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_legal_questions, container, false);

        mQuestion1 = (RadioGroup) rootView.findViewById(R.id.LegalQuestionsQuestion1);
        mQuestion2 = (RadioGroup) rootView.findViewById(R.id.LegalQuestionsQuestion2);
        mQuestion1.setOnCheckedChangeListener(this);
        mQuestion2.setOnCheckedChangeListener(this);

        mWarning = (TextView) rootView.findViewById(R.id.LegalQuestionsWarning);

        mButton = (Button) rootView.findViewById(R.id.LegalQuestionsButton);
        mButton.setOnClickListener(this);
        // Enabled and clickable both start false, and onCheckedChanged is the only place that can
        // turn them on.
        mButton.setEnabled(false);
        mButton.setClickable(false);

        // One config flag decides both help buttons; INVISIBLE rather than GONE keeps their space
        // in the layout.
        int visibility = getResources().getBoolean(R.bool.config_show_car_open_legal_questions_help_buttons)
                ? View.VISIBLE : View.INVISIBLE;

        ImageButton helpButton1 = (ImageButton) rootView.findViewById(R.id.LegalQuestionsHelpButton1);
        helpButton1.setOnClickListener(this);
        helpButton1.setVisibility(visibility);

        ImageButton helpButton2 = (ImageButton) rootView.findViewById(R.id.LegalQuestionsHelpButton2);
        helpButton2.setOnClickListener(this);
        helpButton2.setVisibility(visibility);

        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host activity must implement the listener, or attaching fails with a
            // ClassCastException.
            mListener = (OnLegalQuestionsFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnLegalQuestionsFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // getCheckedRadioButtonId returns -1 when a group has no selection, so any real id counts
        // as answered.
        boolean question1Answered = mQuestion1.getCheckedRadioButtonId() > -1;
        boolean question2Answered = mQuestion2.getCheckedRadioButtonId() > -1;
        boolean allAnswered = question1Answered && question2Answered;

        // The warning depends only on question 1, so it appears as soon as its negative radio is
        // picked, even before question 2 is answered.
        if (hasNoLicense()) {
            mWarning.setVisibility(View.VISIBLE);
        }
        else {
            mWarning.setVisibility(View.INVISIBLE);
        }
        // Example: question 1 positive and question 2 negative enables the button; question 1
        // negative disables it whatever question 2 holds; an unanswered group also disables it.
        mButton.setEnabled(allAnswered && !hasNoLicense());
        mButton.setClickable(allAnswered && !hasNoLicense());
    }

    private boolean hasNoLicense() {
        // True only for the negative radio in question 1; no selection (-1) does not count as
        // lacking a license.
        return mQuestion1.getCheckedRadioButtonId() == R.id.LegalQuestionsRadioNegative;
    }

    private boolean additionalQuestionAnswered() {
        return mQuestion2.getCheckedRadioButtonId() == R.id.LegalQuestionsRadioPositive;
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.LegalQuestionsHelpButton2:
                Util.openURL(getActivity(), getResources().getString(R.string.url_sub_web_help_car_clean));
                break;
            case R.id.LegalQuestionsHelpButton1:
                Util.openURL(getActivity(), getResources().getString(R.string.url_sub_web_help_drivers_license));
                break;
            case R.id.LegalQuestionsButton:
                Questionnaire questionnaire = new Questionnaire();
                // Each flag is true only when the positive radio in its group is checked, and any
                // other selection yields false.
                questionnaire.isCarClean = mQuestion2.getCheckedRadioButtonId() == R.id.LegalQuestionsRadioPositive;
                questionnaire.isDriversLicenceWithUser = mQuestion1.getCheckedRadioButtonId() == R.id.LegalQuestionsRadioPositive;
                // This screen never reports damage, so isCarDamaged is always false from here.
                questionnaire.isCarDamaged = false;
                // mListener is set in onAttach and cleared in onDetach, so this relies on the
                // fragment still being attached when the click arrives.
                mListener.onLegalQuestionsAnswered(questionnaire);
                break;
        }
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnLegalQuestionsFragmentInteractionListener {
        public void onLegalQuestionsAnswered(Questionnaire questionnaire);
    }
}

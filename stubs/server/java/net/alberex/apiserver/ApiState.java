// Stand-in for the app's REST API server, which can't be had here: the state (users, cars,
// reservations, tokens) and the rules behind each endpoint. ApiServer does the HTTP side and
// calls handle() while holding this object's lock.
package net.alberex.apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * Users, cars, reservations and tokens are kept only in memory, filled from the seed text with
 * {base} replaced by the server's address; tokens are never removed, so they stay valid until the
 * server stops.
 */
final class ApiState {

    /** An error answer: HTTP status plus the {"error","code","key"} body AlberexError reads. */
    static final class ApiError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status, code;
        final String key;

        ApiError(int status, int code, String key, String message) {
            super(message);
            this.status = status;
            this.code = code;
            this.key = key;
        }
    }

    static final class User {
        int id, tariff;
        String email, password, firstName, lastName, states;
        double bonusMeters;
        boolean accountActive, active, blocked, licenceVerified;
        long reservationId;
    }

    static final class Car {
        int id, fuel, typeId;
        double lat, lon;
        String plate, fuelPin, address, zip, city;
        boolean clean, hardware, notReservable, reportedDamaged, opened, locked;
        List<String> damages = new ArrayList<>();
        Integer holder;
    }

    static final class Res {
        long id, start, holdEnd, usage;
        int userId, carId, distance;
        Long opened, ended;
        String plate, startAddress, openPin, fuelPin, damages;
        double cost;
    }

    private static final int PAGE_SIZE = 10;
    private final SecureRandom random = new SecureRandom();
    private final String[] peppers;
    private final Map<Integer, User> users = new LinkedHashMap<>();
    private final Map<Integer, Car> cars = new LinkedHashMap<>();
    private final Map<Long, Res> reservations = new LinkedHashMap<>();
    private final Map<String, Integer> tokens = new HashMap<>();
    private final JsonArray spots, territories, vehicleTypes, notifications;
    private final double pricePerMinute, radiusMeters;
    private final int metersPerMinute, holdSeconds;
    private long nextReservationId = 1001;

    ApiState(String seedText, String base, String[] peppers) {
        this.peppers = peppers;
        JsonObject seed = JsonParser.parseString(seedText.replace("{base}", base)).getAsJsonObject();
        pricePerMinute = seed.get("pricePerMinute").getAsDouble();
        metersPerMinute = seed.get("drivenMetersPerMinute").getAsInt();
        holdSeconds = seed.get("reservationHoldMinutes").getAsInt() * 60;
        radiusMeters = seed.get("nearbyRadiusMeters").getAsDouble();
        spots = seed.getAsJsonArray("spots");
        territories = seed.getAsJsonArray("territories");
        vehicleTypes = seed.getAsJsonArray("vehicleTypes");
        for (JsonElement e : seed.getAsJsonArray("users")) {
            JsonObject o = e.getAsJsonObject();
            User u = new User();
            u.id = o.get("userId").getAsInt();
            u.email = o.get("email").getAsString().toLowerCase(Locale.ROOT);
            u.password = o.get("password").getAsString();
            u.firstName = o.get("firstName").getAsString();
            u.lastName = o.get("lastName").getAsString();
            u.tariff = o.get("tariff").getAsInt();
            u.bonusMeters = o.get("bonusMeters").getAsDouble();
            u.accountActive = o.get("isAccountActive").getAsBoolean();
            u.active = o.get("isActive").getAsBoolean();
            u.blocked = o.get("isBlocked").getAsBoolean();
            u.licenceVerified = o.get("isDriverLicenceVerified").getAsBoolean();
            u.states = o.get("verificationStates").getAsString();
            users.put(u.id, u);
        }
        for (JsonElement e : seed.getAsJsonArray("cars")) {
            JsonObject o = e.getAsJsonObject();
            Car c = new Car();
            c.id = o.get("carId").getAsInt();
            c.lat = o.get("lat").getAsDouble();
            c.lon = o.get("lon").getAsDouble();
            c.plate = o.get("licencePlate").getAsString();
            c.fuel = o.get("fuelLevel").getAsInt();
            c.fuelPin = o.get("fuelCardPin").getAsString();
            c.address = o.get("address").getAsString();
            c.zip = o.get("zipCode").getAsString();
            c.city = o.get("city").getAsString();
            c.clean = o.get("isClean").getAsBoolean();
            c.typeId = o.get("vehicleTypeId").getAsInt();
            c.hardware = o.has("isActivatedByHardware") && o.get("isActivatedByHardware").getAsBoolean();
            c.notReservable = o.has("permanentlyNotReservable") && o.get("permanentlyNotReservable").getAsBoolean();
            for (JsonElement d : o.getAsJsonArray("damages")) c.damages.add(d.getAsString());
            cars.put(c.id, c);
        }
        long now = now();
        for (JsonElement e : seed.getAsJsonArray("history")) {
            JsonObject o = e.getAsJsonObject();
            Res r = newReservation(users.get(o.get("userId").getAsInt()), cars.get(o.get("carId").getAsInt()),
                    now - o.get("daysAgo").getAsLong() * 86400);
            // Seeded history trips count as opened two minutes after their start, so bill gives
            // their figures the same way as for live trips.
            r.opened = r.start + 120;
            finish(r, r.opened + o.get("drivenMinutes").getAsLong() * 60);
        }
        notifications = new JsonArray();
        for (JsonElement e : seed.getAsJsonArray("notifications")) {
            JsonObject o = e.getAsJsonObject().deepCopy();
            long sent = now - o.remove("sentMinutesAgo").getAsLong() * 60;
            o.addProperty("sendTime", sent);
            o.addProperty("receiveTime", sent);
            notifications.add(o);
        }
    }

    static long now() {
        return System.currentTimeMillis() / 1000L;
    }

    // ---------------------------------------------------------------- routing

    JsonElement handle(String m, String[] s, Map<String, String> q, JsonObject body, List<String> auth) {
        long now = now();
        expireHolds(now);
        int n = s.length;
        String head = n == 0 ? "" : s[0];
        JsonArray list = n != 1 ? null : head.equals("spots") ? spots : head.equals("territories") ? territories
                : head.equals("vehicletypes") ? vehicleTypes : head.equals("notifications") ? notifications : null;
        if (list != null) return need(m, "GET", list);
        if (head.equals("cars")) return cars(m, s, q, auth);
        if (!head.equals("users") || n < 2) throw notFound();
        if (n == 2 && s[1].equals("login")) return login(need(m, "POST", auth), now);
        String token = bearer(auth);
        User u = users.get(tokens.get(token));
        if (n == 2 && s[1].equals("verification")) return verify(u, need(m, "POST", body));
        // bearer has already thrown 401 unless the token is known, so u is set here; another
        // user's id gives 403, and a non-numeric id gives 404 through num.
        if (num(s[1]) != u.id) throw new ApiError(403, 10003, "forbidden", "Access to another user's data is forbidden");
        if (n == 2) return need(m, "GET", userJson(u, token, now));
        if (s[2].equals("history") && n <= 4) {
            need(m, "POST", null);
            return history(u, n == 4 ? Math.max(1, num(s[3])) : 0, now);
        }
        if (!s[2].equals("reservations")) throw notFound();
        if (n == 3) return begin(u, need(m, "POST", body), now);
        Res r = reservations.get((long) num(s[3]));
        // A reservation that exists but belongs to someone else gives 404 at /reservations/{id}
        // but 403 on its sub-paths, such as /end or /open.
        if (r == null || (n == 4 && r.userId != u.id))
            throw new ApiError(404, 10503, "reservation_not_found", "Reservation not found");
        if (r.userId != u.id)
            throw new ApiError(403, 10504, "reservation_not_owned", "Reservation doesn't belong to the user");
        if (n == 4) return need(m, "GET", resJson(r, now));
        String action = n == 5 ? s[4] : n == 6 && s[4].equals("lock") ? "lock/" + s[5] : "";
        if (action.equals("end")) {
            need(m, "PUT", null);
            finish(running(r), now);
            return resJson(r, now);
        }
        if (action.equals("open")) return open(need(m, "POST", r), body, now);
        if (action.equals("lock/begin") || action.equals("lock/end")) {
            need(m, "POST", null);
            if (running(r).opened == null) throw notRunning();
            cars.get(r.carId).locked = action.equals("lock/begin");
            return resJson(r, now);
        }
        throw notFound();
    }

    private JsonElement cars(String m, String[] s, Map<String, String> q, List<String> auth) {
        Integer viewer = tokens.get(bearerOrNull(auth));
        if (s.length == 2 && s[1].equals("checkup")) {
            need(m, "POST", null);
            bearer(auth);
            JsonObject ok = new JsonObject();
            ok.addProperty("success", true);
            return ok;
        }
        need(m, "GET", null);
        if (s.length == 2 && !s[1].equals("rectangle")) {
            Car c = cars.get(num(s[1]));
            if (c == null) throw carNotFound();
            return carJson(c, viewer);
        }
        if (s.length > 2) throw notFound();
        List<Car> found = new ArrayList<>();
        if (q.containsKey("lat1") && q.containsKey("lon1") && q.containsKey("lat2") && q.containsKey("lon2")) {
            double la1 = dbl(q, "lat1"), la2 = dbl(q, "lat2"), lo1 = dbl(q, "lon1"), lo2 = dbl(q, "lon2");
            for (Car c : cars.values())
                if (c.lat >= Math.min(la1, la2) && c.lat <= Math.max(la1, la2)
                        && c.lon >= Math.min(lo1, lo2) && c.lon <= Math.max(lo1, lo2)) found.add(c);
        } else if (q.containsKey("lat") && q.containsKey("lon")) {
            final double lat = dbl(q, "lat"), lon = dbl(q, "lon");
            for (Car c : cars.values()) if (meters(lat, lon, c.lat, c.lon) <= radiusMeters) found.add(c);
            Collections.sort(found, new Comparator<Car>() {
                public int compare(Car a, Car b) {
                    return Double.compare(meters(lat, lon, a.lat, a.lon), meters(lat, lon, b.lat, b.lon));
                }
            });
        } else {
            found.addAll(cars.values());
        }
        JsonArray out = new JsonArray();
        for (Car c : found) out.add(carJson(c, viewer));
        return out;
    }

    // ---------------------------------------------------------------- endpoints

    private JsonObject login(List<String> auth, long now) {
        for (String h : auth) {
            if (!h.regionMatches(true, 0, "Basic ", 0, 6)) continue;
            String cred;
            try {
                cred = new String(Base64.getMimeDecoder().decode(h.substring(6).trim()), StandardCharsets.UTF_8);
            } catch (IllegalArgumentException e) {
                continue;
            }
            int colon = cred.lastIndexOf(':');
            if (colon < 0) continue;
            String email = cred.substring(0, colon).toLowerCase(Locale.ROOT);
            for (User u : users.values()) {
                // The part after the last colon must be the client-side hash of the seeded
                // password, not the password itself; each successful login adds a new token and
                // leaves the older ones valid.
                if (u.email.equals(email) && hash(email, u.password).equals(cred.substring(colon + 1))) {
                    String token = UUID.randomUUID().toString().replace("-", "");
                    tokens.put(token, u.id);
                    return userJson(u, token, now);
                }
            }
        }
        throw new ApiError(401, 10002, "credentials_invalid", "Invalid credentials");
    }

    private JsonObject verify(User u, JsonObject body) {
        if (str(body, "driversLicense").isEmpty() || str(body, "faceVerification").isEmpty())
            throw new ApiError(400, 10000, "verification_data_missing",
                    "driversLicense and faceVerification must both be non-empty Base64 strings");
        StringBuilder states = new StringBuilder();
        for (String st : u.states.split(" "))
            if (!st.isEmpty() && !st.startsWith("video_verification_")) states.append(st).append(' ');
        u.states = states.append("video_verification_pending").toString();
        JsonObject ok = new JsonObject();
        ok.addProperty("success", true);
        return ok;
    }

    private JsonObject begin(User u, JsonObject body, long now) {
        Car c;
        try {
            c = cars.get(body.get("carId").getAsInt());
        } catch (RuntimeException e) {
            throw new ApiError(400, 10000, "car_id_missing", "carId is missing or not a number");
        }
        if (c == null) throw carNotFound();
        if (u.blocked) throw new ApiError(403, 10106, "user_blocked", "User is blocked");
        if (!u.active || !u.accountActive) throw new ApiError(403, 10104, "user_not_activated", "User not activated");
        if (!u.licenceVerified) throw new ApiError(403, 10105, "licence_unverified", "Driver's licence not verified");
        if (u.reservationId != 0) throw new ApiError(409, 10101, "already_reserved", "User already has a reservation");
        // The car's holder field blocks a second reservation, and finish clears it.
        if (c.notReservable || c.holder != null) throw new ApiError(409, 10103, "not_reservable", "Car is not reservable");
        Res r = newReservation(u, c, now);
        c.holder = u.id;
        u.reservationId = r.id;
        return resJson(r, now);
    }

    private JsonObject open(Res r, JsonObject body, long now) {
        running(r);
        if (!r.openPin.equals(str(body, "pin"))) throw new ApiError(400, 10502, "pin_incorrect", "Incorrect PIN");
        Car c = cars.get(r.carId);
        // Repeating open with the right PIN keeps the first open time, so the usage count does not
        // restart.
        if (r.opened == null) r.opened = now;
        c.opened = true;
        c.locked = false;
        if (body.has("isCarDamaged") && body.get("isCarDamaged").getAsBoolean()) c.reportedDamaged = true;
        if (body.has("isCarClean")) c.clean = body.get("isCarClean").getAsBoolean();
        return resJson(r, now);
    }

    private JsonArray history(User u, int page, long now) {
        List<Res> list = new ArrayList<>();
        for (Res r : reservations.values()) if (r.userId == u.id) list.add(r);
        Collections.sort(list, new Comparator<Res>() {
            public int compare(Res a, Res b) {
                return a.start != b.start ? Long.compare(b.start, a.start) : Long.compare(b.id, a.id);
            }
        });
        // Page 0 (no page segment) returns all trips; page 1 is items 0 to 9 and page 2 items 10
        // to 19, newest first.
        int from = page == 0 ? 0 : (page - 1) * PAGE_SIZE;
        int to = page == 0 ? list.size() : Math.min(list.size(), from + PAGE_SIZE);
        JsonArray out = new JsonArray();
        for (int i = from; i < to; i++) out.add(resJson(list.get(i), now));
        return out;
    }

    // ---------------------------------------------------------------- reservation life cycle

    private Res newReservation(User u, Car c, long start) {
        Res r = new Res();
        r.id = nextReservationId++;
        r.userId = u.id;
        r.carId = c.id;
        r.plate = c.plate;
        r.startAddress = c.address;
        r.start = start;
        r.holdEnd = start + holdSeconds;
        String pin;
        // Open PINs are random four-digit strings, redrawn whenever one fixed value comes up.
        do pin = String.format("%04d", random.nextInt(10000)); while (pin.equals("1234"));
        r.openPin = pin;
        r.fuelPin = c.fuelPin;
        r.damages = String.join("\n", c.damages);
        reservations.put(r.id, r);
        return r;
    }

    /** Ends r at time at: freezes its figures, frees the car and clears the user's reservation. */
    private void finish(Res r, long at) {
        r.ended = at;
        bill(r, at);
        Car c = cars.get(r.carId);
        c.holder = null;
        c.opened = false;
        c.locked = false;
        users.get(r.userId).reservationId = 0;
    }

    /** Usage counts from the open call; an opened trip costs at least one started minute. */
    private void bill(Res r, long at) {
        r.usage = r.opened == null ? 0 : Math.max(0, at - r.opened);
        // Usage is rounded up to started minutes: 61 s gives 2 minutes, so at 0.29 per minute the
        // cost is 0.58 and the distance is 2 × metersPerMinute.
        long minutes = r.opened == null ? 0 : Math.max(1, (r.usage + 59) / 60);
        r.cost = Math.round(minutes * pricePerMinute * 100) / 100.0;
        r.distance = (int) (minutes * metersPerMinute);
    }

    private void expireHolds(long now) {
        // Holds lapse lazily. On the next request of any kind, an unopened reservation past
        // holdEnd is finished at holdEnd, at zero cost.
        for (Res r : reservations.values())
            if (r.ended == null && r.opened == null && now >= r.holdEnd) finish(r, r.holdEnd);
    }

    private static Res running(Res r) {
        if (r.ended != null) throw notRunning();
        return r;
    }

    // ---------------------------------------------------------------- JSON shapes

    private JsonObject userJson(User u, String token, long now) {
        JsonObject o = new JsonObject();
        o.addProperty("userId", u.id);
        o.addProperty("firstName", u.firstName);
        o.addProperty("lastName", u.lastName);
        o.addProperty("mailAddress", u.email);
        o.addProperty("reservationId", u.reservationId);
        o.addProperty("tariff", u.tariff);
        o.addProperty("isAccountActive", u.accountActive);
        o.addProperty("accessToken", token);
        o.addProperty("vehicleCountActive", u.reservationId != 0 ? 1 : 0);
        o.addProperty("isBlocked", u.blocked);
        o.addProperty("isActive", u.active);
        o.addProperty("isDriverLicenceVerified", u.licenceVerified);
        o.addProperty("isVerificationPending", (" " + u.states + " ").contains(" video_verification_pending "));
        o.addProperty("verificationStates", u.states);
        o.addProperty("bonusMeters", u.bonusMeters);
        o.addProperty("currentTime", now);
        return o;
    }

    private JsonObject carJson(Car c, Integer viewer) {
        JsonObject o = new JsonObject();
        o.addProperty("carId", c.id);
        o.addProperty("lat", c.lat);
        o.addProperty("lon", c.lon);
        o.addProperty("licencePlate", c.plate);
        o.addProperty("fuelLevel", c.fuel);
        o.addProperty("fuelCardPin", c.fuelPin);
        // 0 when no one holds the car, 2 or (once opened) 3 when the viewer holds it, and 1
        // otherwise, including any held car seen without a token.
        o.addProperty("reservationState", c.notReservable ? 1 : c.holder == null ? 0
                : c.holder.equals(viewer) ? (c.opened ? 3 : 2) : 1);
        o.addProperty("address", c.address);
        o.addProperty("zipCode", c.zip);
        o.addProperty("city", c.city);
        o.addProperty("isClean", c.clean);
        o.addProperty("isDamaged", c.reportedDamaged || !c.damages.isEmpty());
        o.addProperty("vehicleTypeId", c.typeId);
        o.addProperty("isActivatedByHardware", c.hardware);
        return o;
    }

    private JsonObject resJson(Res r, long now) {
        if (r.ended == null) bill(r, now); // live figures while the trip runs
        JsonObject o = new JsonObject();
        o.addProperty("reservationId", r.id);
        o.addProperty("carId", r.carId);
        o.addProperty("licencePlate", r.plate);
        o.addProperty("startAddress", r.startAddress);
        o.addProperty("startTime", r.start);
        o.addProperty("endTime", r.ended != null ? r.ended : r.opened == null ? (Long) r.holdEnd : null);
        o.addProperty("openCallSuccessfulTime", r.opened);
        o.addProperty("openPin", r.openPin);
        o.addProperty("fuelCardPin", r.fuelPin);
        o.addProperty("cost", r.cost);
        o.addProperty("drivenDistance", r.distance);
        o.addProperty("damageDescription", r.damages);
        o.addProperty("usageTime", r.usage);
        return o;
    }

    // ---------------------------------------------------------------- helpers

    /** The client's login hash: SHA-1 chain over the password with the four peppers. */
    private String hash(String lowerEmail, String password) {
        String h = sha1(peppers[0] + password);
        h = sha1(peppers[1] + h);
        h = sha1(peppers[2] + h);
        return sha1(peppers[3] + lowerEmail + h);
    }

    private static String sha1(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(s.getBytes(StandardCharsets.UTF_8)))
                sb.append(String.format("%02x", b & 0xff));
            return sb.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private String bearer(List<String> auth) {
        String token = bearerOrNull(auth);
        if (token == null) throw new ApiError(401, 10001, "unauthorized", "Missing or invalid access token");
        return token;
    }

    private String bearerOrNull(List<String> auth) {
        for (String h : auth)
            if (h.regionMatches(true, 0, "Bearer ", 0, 7) && tokens.containsKey(h.substring(7).trim()))
                return h.substring(7).trim();
        return null;
    }

    /** Checks the HTTP method before anything is done, then passes value through. */
    private static <T> T need(String method, String wanted, T value) {
        if (!method.equals(wanted))
            throw new ApiError(405, 10000, "method_not_allowed", "Use " + wanted + " for this path");
        return value;
    }

    private static int num(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            throw notFound();
        }
    }

    private static double dbl(Map<String, String> q, String key) {
        try {
            return Double.parseDouble(q.get(key));
        } catch (NumberFormatException e) {
            throw new ApiError(400, 10000, "bad_parameter", "Parameter " + key + " is not a number");
        }
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() || !e.isJsonPrimitive() ? "" : e.getAsString();
    }

    private static double meters(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        // Haversine distance on a sphere with a radius of 6371 km.
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(a));
    }

    static ApiError notFound() {
        return new ApiError(404, 10000, "not_found", "No such resource");
    }

    private static ApiError carNotFound() {
        return new ApiError(404, 10301, "car_not_found", "Car not found");
    }

    private static ApiError notRunning() {
        return new ApiError(409, 10803, "reservation_not_running", "Reservation is not running");
    }
}

/*
 * Part of the stand-in backend (see Backend): the flight city lists and the flight searches.
 * Seeded from "flights" in the data file: its airports (each in a city of "cities", by the city's
 * code, with its time zone), its legs (daily flights between airports at a local departure time,
 * with the minutes in the air and a fare per cabin letter Y/C/F) and its suppliers (a markup on the
 * fares and a booking site on this server). A search finds the nonstop legs between the two cities
 * and the one-stop pairs that change planes between 1 and 8 hours after landing in another city of
 * the country of either end;
 * each supplier sells an itinerary at its fares' sum times its markup, in whole yuan. A round trip
 * (BroadGoBack) is searched over several polls: the first poll of a search answers 300 (still
 * searching), later ones the flights, and a "late" supplier's prices come in from the third poll.
 */
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import static backend.SearchPaths.row;
import static backend.SearchPaths.str;

public class FlightPaths {
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
    private static final Map<String, String> CABINS = new HashMap<>();

    static {
        CABINS.put("经济舱", "Y");
        CABINS.put("商务舱", "C");
        CABINS.put("头等舱", "F");
    }

    /** One leg flown on one day: local departure and arrival times at its two airports. */
    private static class Seg {
        JsonObject leg;
        LocalDateTime dep;
        LocalDateTime arr;
    }

    private final String baseUrl;
    private final SearchPaths search;
    private final Map<String, JsonObject> airports = new LinkedHashMap<>();
    private final List<JsonObject> legs = new ArrayList<>();
    private final List<JsonObject> suppliers = new ArrayList<>();
    /** Polls so far of each round-trip search (its cities, dates and cabin). */
    private final Map<String, Integer> polls = new HashMap<>();

    FlightPaths(Backend backend, JsonObject seed, SearchPaths search) {
        this.baseUrl = backend.baseUrl;
        this.search = search;
        JsonObject flights = seed.getAsJsonObject("flights");
        flights.getAsJsonArray("airports").forEach(e -> airports.put(str(e.getAsJsonObject(), "code"), e.getAsJsonObject()));
        flights.getAsJsonArray("legs").forEach(e -> legs.add(e.getAsJsonObject()));
        flights.getAsJsonArray("suppliers").forEach(e -> suppliers.add(e.getAsJsonObject()));
        backend.add("getCityList", this::getCityList);
        backend.add("OneTrip", r -> answer(r, CABINS.get(r.get("cabin")), false, suppliers));
        backend.add("BroadOneTrip", r -> answer(r, r.get("cabin"), false, suppliers));
        backend.add("BroadGoBack", r -> {
            int poll = polls.merge(String.join("|", r.get("startcity_code"), r.get("arrivecity_code"), r.get("startdate"), r.get("backdate"), r.get("cabin")), 1, Integer::sum);
            if (poll == 1) {
                return Backend.envelope(300, "正在搜索", null);
            }
            List<JsonObject> answered = new ArrayList<>();
            for (JsonObject s : suppliers) {
                if (poll >= 3 || !s.has("late")) {
                    answered.add(s);
                }
            }
            return answer(r, r.get("cabin"), true, answered);
        });
    }

    /**
     * The cities of one side ("foreign" 0 domestic, 1 foreign): those with an airport are hot; all
     * of them grouped by initial (domestic) or by country (foreign).
     */
    private Map<String, Object> getCityList(Backend.Request r) {
        String belong = r.get("foreign").equals("1") ? "foreign" : "cn";
        List<Object> hot = new ArrayList<>();
        Map<String, List<Object>> groups = new TreeMap<>();
        for (JsonObject c : search.cities) {
            if (str(c, "belong").equals(belong)) {
                Map<String, Object> item = row("name", str(c, "name"), "code", str(c, "code"));
                if (zone(str(c, "code")) != null) {
                    hot.add(item);
                }
                groups.computeIfAbsent(str(c, belong.equals("cn") ? "initial" : "country"), k -> new ArrayList<>()).add(item);
            }
        }
        List<Object> list = new ArrayList<>();
        groups.forEach((name, items) -> list.add(row("name", name, "items", items)));
        return Backend.ok(row("hot", hot, "citylist", list));
    }

    private Map<String, Object> answer(Backend.Request r, String cabin, boolean goBack, List<JsonObject> sellers) {
        String from = r.get("startcity_code");
        String to = r.get("arrivecity_code");
        List<Map<String, Object>> list = new ArrayList<>();
        try {
            LocalDate go = LocalDate.parse(r.get("startdate"));
            LocalDate back = goBack ? LocalDate.parse(r.get("backdate")) : null;
            if (cabin != null && !go.isBefore(LocalDate.now()) && (back == null || !back.isBefore(go))) {
                for (List<Seg> trip : itineraries(from, to, go, cabin)) {
                    if (back == null) {
                        list.add(item(trip, null, cabin, sellers, go, null));
                    } else {
                        for (List<Seg> ret : itineraries(to, from, back, cabin)) {
                            list.add(item(trip, ret, cabin, sellers, go, back));
                        }
                    }
                }
            }
        } catch (RuntimeException e) {
            list.clear();
        }
        if (list.isEmpty()) {
            return Backend.envelope(404, "暂无航班信息", null);
        }
        return Backend.ok(row("dcitytimezone", zone(from), "acitytimezone", zone(to), "Content_Length", list.size(), "flightlist", list));
    }

    /** The time zone of the city's airports, or null when it has none. */
    private Integer zone(String city) {
        for (JsonObject a : airports.values()) {
            if (str(a, "city").equals(city)) {
                return a.get("timezone").getAsInt();
            }
        }
        return null;
    }

    private JsonObject airport(JsonObject leg, String end) {
        return airports.get(str(leg, end));
    }

    /** The leg flown on the first day from day on whose departure is not before earliest (local). */
    private Seg fly(JsonObject leg, LocalDate day, LocalDateTime earliest) {
        LocalDateTime dep = LocalDateTime.of(day, LocalTime.parse(str(leg, "depart")));
        if (earliest != null && dep.isBefore(earliest)) {
            dep = dep.plusDays(1);
        }
        Seg s = new Seg();
        s.leg = leg;
        s.dep = dep;
        int shift = airport(leg, "to").get("timezone").getAsInt() - airport(leg, "from").get("timezone").getAsInt();
        s.arr = dep.plusMinutes(leg.get("minutes").getAsInt()).plusHours(shift);
        return s;
    }

    /** Nonstop and one-stop itineraries from one city to another leaving on the day, in the cabin. */
    private List<List<Seg>> itineraries(String from, String to, LocalDate day, String cabin) {
        List<List<Seg>> found = new ArrayList<>();
        for (JsonObject first : legs) {
            if (!str(airport(first, "from"), "city").equals(from) || !first.getAsJsonObject("fares").has(cabin)) {
                continue;
            }
            Seg s1 = fly(first, day, null);
            String via = str(airport(first, "to"), "city");
            if (via.equals(to)) {
                found.add(Collections.singletonList(s1));
                continue;
            }
            if (!country(via).equals(country(from)) && !country(via).equals(country(to))) {
                continue;
            }
            for (JsonObject second : legs) {
                if (str(airport(second, "from"), "city").equals(via) && str(airport(second, "to"), "city").equals(to)
                        && second.getAsJsonObject("fares").has(cabin)) {
                    Seg s2 = fly(second, s1.arr.toLocalDate(), s1.arr.plusHours(1));
                    if (Duration.between(s1.arr, s2.dep).toMinutes() <= 8 * 60) {
                        found.add(Arrays.asList(s1, s2));
                    }
                }
            }
        }
        found.sort(Comparator.comparing(t -> t.get(0).dep));
        return found;
    }

    private static String hm(long minutes) {
        return minutes / 60 + "h" + minutes % 60 + "m";
    }

    private JsonObject cityOf(String code) {
        for (JsonObject c : search.cities) {
            if (str(c, "code").equals(code)) {
                return c;
            }
        }
        throw new IllegalArgumentException("no city " + code);
    }

    private String city(JsonObject airport) {
        return str(cityOf(str(airport, "city")), "name");
    }

    private String country(String code) {
        JsonObject c = cityOf(code);
        return str(c, "belong").equals("cn") ? "中国" : str(c, "country");
    }

    private String logo(JsonObject leg) {
        return baseUrl + "img/airline_" + str(leg, "number").substring(0, 2) + ".png";
    }

    /** A TripBean: the itinerary as a whole (block_time from local clock to local clock) and, with a stop, its legs. */
    private Map<String, Object> trip(List<Seg> segs) {
        Seg first = segs.get(0);
        Seg last = segs.get(segs.size() - 1);
        List<String> numbers = new ArrayList<>();
        List<Map<String, Object>> transit = new ArrayList<>();
        for (int i = 0; i < segs.size(); i++) {
            Seg s = segs.get(i);
            numbers.add(str(s.leg, "number"));
            if (segs.size() > 1) {
                transit.add(row("airlineName", str(s.leg, "airline"), "flightNumber", str(s.leg, "number"), "logo", logo(s.leg),
                        "startairportTlc", str(s.leg, "from"), "arriveairportTlc", str(s.leg, "to"),
                        "departureAirportInfo", str(airport(s.leg, "from"), "name"), "arrivalAirportInfo", str(airport(s.leg, "to"), "name"),
                        "startcity", city(airport(s.leg, "from")), "arrivecity", city(airport(s.leg, "to")),
                        "transit_time", i == 0 ? "" : hm(Duration.between(segs.get(i - 1).arr, s.dep).toMinutes()),
                        "startdate", s.dep.format(TIME), "arrivedate", s.arr.format(TIME)));
            }
        }
        Map<String, Object> info = row("airlineName", str(first.leg, "airline"), "flightNumber", numbers, "logo", logo(first.leg),
                "startairportTlc", str(first.leg, "from"), "arriveairportTlc", str(last.leg, "to"),
                "departureAirportInfo", str(airport(first.leg, "from"), "name"), "arrivalAirportInfo", str(airport(last.leg, "to"), "name"),
                "startcity", city(airport(first.leg, "from")), "arrivecity", city(airport(last.leg, "to")),
                "block_time", hm(Duration.between(first.dep, last.arr).toMinutes()),
                "startdate", first.dep.format(TIME), "arrivedate", last.arr.format(TIME), "s", segs.size() - 1);
        return row("info", info, "transit", transit);
    }

    /** A SimplePicketBean: the trip (and return), all its flight numbers, and each supplier's price, cheapest first. */
    private Map<String, Object> item(List<Seg> trip, List<Seg> ret, String cabin, List<JsonObject> sellers, LocalDate go, LocalDate back) {
        List<Seg> all = new ArrayList<>(trip);
        if (ret != null) {
            all.addAll(ret);
        }
        int fare = 0;
        List<String> numbers = new ArrayList<>();
        for (Seg s : all) {
            fare += s.leg.getAsJsonObject("fares").get(cabin).getAsInt();
            numbers.add(str(s.leg, "number"));
        }
        List<Map<String, Object>> prices = new ArrayList<>();
        for (JsonObject s : sellers) {
            prices.add(row("logo", str(s, "logo"), "price", (int) Math.round(fare * s.get("markup").getAsDouble()), "provider", str(s, "provider"),
                    "listURL", baseUrl + str(s, "site") + "/flight/" + String.join("-", numbers) + "?date=" + go
                            + (back == null ? "" : "&back=" + back) + "&cabin=" + cabin));
        }
        prices.sort(Comparator.comparingInt(p -> (Integer) p.get("price")));
        Map<String, Object> item = row("price_min", prices.get(0).get("price"), "flight", numbers, "trip", trip(trip), "price_tid", prices);
        if (ret != null) {
            item.put("back", trip(ret));
        }
        return item;
    }
}

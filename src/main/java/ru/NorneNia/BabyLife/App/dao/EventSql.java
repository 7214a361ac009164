/*
 * Builds SQL text for event statistics and event lists. Each static method concatenates kid ids,
 * time bounds and id lists into a query string that the caller runs. Optional filters arrive as
 * comma-separated id strings. They are pasted verbatim into an in list and added only when
 * AppUtils.hasText accepts them.
 */
package ru.NorneNia.BabyLife.App.dao;

import java.util.List;

public class EventSql {

    /**
     * Counts a kid's events per property and per nonzero value of that property's attribute type
     * 3, skipping prop_id 0 or below. "order by 4" sorts on cnt, so the most frequent pair comes
     * first.
     */
    public static String buildKidPropertyCountQuery(int kidId) {
        return "select * from (" +
                "select e.prop_id, pt.prop_name, pa.value_int, count(e.prop_id) cnt " +
                "from kid_all_events e, " +
                "property_type_attr pa, " +
                "property_types pt " +
                "where e.kid_id = " + kidId + " " +
                "and e.prop_id > 0 " +
                "and pa.prop_id = e.prop_id " +
                "and pa.prop_id = pt.prop_id " +
                "and pa.attr_type_id = 3 " +
                "and pa.value_int != 0 " +
                "group by e.prop_id, pa.value_int " +
                "order by 4 desc " +
                ") ";
    }

    /**
     * Unions two kinds of rows. tt 1 rows give one total per property name with dat 'all'. tt 2
     * rows give one count per property name and local date, together with sum_tags_n. Both halves
     * count only event_type 2 events whose event_start falls in the half-open range dayFrom to
     * dayTo.
     */
    public static String buildEventSummaryQuery(int kidId,
                                                long dayFrom,
                                                long dayTo,
                                                String kidEvents,
                                                String attributes) {
        String sql = "select prop_name, cnt, dat, sum_tags_n from (" +
                "select 1 tt, pt.prop_name, count(1) cnt, 'all' dat, null sum_tags_n " +
                "from kid_all_events e, property_types pt " +
                "where e.prop_id = pt.prop_id " +
                "and e.event_type = 2 " +
                "and e.kid_id = " + kidId + " " +
                "and e.event_start >= " + dayFrom + " " +
                "and e.event_start < " + dayTo + " ";
        // The same filters are appended again to the second half, so the totals and the per-day
        // rows count the same events.
        if (ru.NorneNia.BabyLife.App.ui.AppUtils.hasText(kidEvents)) {
            sql += "and e.prop_id in (" + kidEvents + ") ";
        }
        if (ru.NorneNia.BabyLife.App.ui.AppUtils.hasText(attributes)) {
            sql += "and exists (select 1 from event_prop_attr epa where epa.event_id = e.event_id and epa.prop_id in (" + attributes + ") ) ";
        }
        // For each event, sum_tags_n adds the value_int of those of its attributes whose property
        // has attribute type 4 valued 2 and is linked as main property to a child with attribute
        // type 5 valued 1. Keeping the first ten digits of a 13-digit millisecond event_start
        // gives epoch seconds, e.g. 1700000000123 becomes 1700000000, which SQLite then turns into
        // a local date.
        sql += "group by pt.prop_name " +
                "union select 2 tt, pt.prop_name, count(1) cnt, " +
                "date(substr(e.event_start, 1, 10), 'unixepoch', 'localtime') dat, " +
                "sum(" +
                "(" +
                "select sum(epa.value_int) from event_prop_attr epa, " +
                "property_type_attr pta, property_types_link ptl, property_type_attr pta2 " +
                "where epa.prop_id = pta.prop_id " +
                "and pta.attr_type_id = 4 " +
                "and pta.value_int = 2 " + // количество тегов
                "and ptl.main_prop_id = pta.prop_id " + // количество тегов
                "and ptl.child_prop_id = pta2.prop_id " + // количество тегов
                "and pta2.attr_type_id = 5 " + // количество тегов
                "and pta2.value_int = 1 " + // количество тегов
                "and epa.event_id = e.event_id" +
                ")" +
                ") sum_tags_n " +

                "from kid_all_events e, property_types pt " +
                "where e.prop_id = pt.prop_id " +
                "and e.event_type = 2 " +
                "and e.kid_id = " + kidId + " " +
                "and e.event_start >= " + dayFrom + " " +
                "and e.event_start < " + dayTo + " ";
        if (ru.NorneNia.BabyLife.App.ui.AppUtils.hasText(kidEvents)) {
            sql += "and e.prop_id in (" + kidEvents + ") ";
        }
        if (ru.NorneNia.BabyLife.App.ui.AppUtils.hasText(attributes)) {
            sql += "and exists (select 1 from event_prop_attr epa where epa.event_id = e.event_id and epa.prop_id in (" + attributes + ") ) ";
        }
        // Totals come first, then the per-day rows with the newest date first, and within a date
        // the lowest count first.
        sql += "group by pt.prop_name, date(substr(e.event_start, 1, 10), 'unixepoch', 'localtime') " +
                ") " +
                "order by tt, dat desc, cnt";
        return sql;
    }

    /**
     * Counts events per property and per kid in the table or view named by table, skipping prop_id
     * 0. The name is pasted into the from clause, so that source needs prop_id and kid_id columns.
     */
    public static String buildEventCountQuery(String table) {
        return "select e.prop_id, k.kid_name, count(e.prop_id) cnt " +
                "from " + table + " e, kids k " +
                "where e.prop_id != 0 " +
                "and k.kid_id = e.kid_id group by e.prop_id, e.kid_id, k.kid_name " +
                "order by e.prop_id, k.kid_name";
    }

    /**
     * Groups the attributes of the given events by local date, property name and the property's
     * string and int attribute. It sums value_int, reading null as 0, and counts attribute rows. A
     * second set of rows with dat 'all' covers all dates together.
     */
    public static String buildEventDetailQuery(List<Integer> eventIds) {
        String sql = "select dat, prop_name, prop_value_str, prop_value_int, sum(value_int) value_int, count(event_attr_id) cnt from (" +
                "select date(substr(e.event_start, 1, 10), 'unixepoch', 'localtime') dat," +
                "pt.prop_name, " +
                "pta.value_str prop_value_str, " +
                "pta.value_int prop_value_int, " +
                "ifnull(epa.value_int, 0)value_int, " +
                "epa.event_attr_id " +
                "from event_prop_attr epa, " +
                "kid_all_events e " +
                "left outer join property_types pt on epa.prop_id = pt.prop_id " +
                "left outer join property_type_attr pta on pta.prop_id = pt.prop_id " +
                "where e.event_id in (@eventIds) " +
                "and epa.event_id = e. event_id " +
                "union select 'all' dat," +
                "pt.prop_name, " +
                "pta.value_str prop_value_str, " +
                "pta.value_int prop_value_int, " +
                "ifnull(epa.value_int, 0)value_int, " +
                "epa.event_attr_id " +
                "from event_prop_attr epa, " +
                "kid_all_events e " +
                "left outer join property_types pt on epa.prop_id = pt.prop_id " +
                "left outer join property_type_attr pta on pta.prop_id = pt.prop_id " +
                "where e.event_id in (@eventIds) " +
                "and epa.event_id = e. event_id" +
                ") tt group by dat, prop_name, prop_value_str, prop_value_int";
        // Joins the ids with commas, e.g. [4, 9, 12] gives "4,9,12", which replaces both @eventIds
        // placeholders. A null list or a null element makes the loop throw NullPointerException.
        StringBuilder eventIdList = new StringBuilder();
        for (int i : eventIds) {
            if (eventIdList.length() > 0) {
                eventIdList.append(",");
            }
            eventIdList.append(i);
        }
        // An empty list yields null instead of SQL, so callers must check for null before running
        // the result.
        if (eventIdList.length() == 0) {
            return null;
        }
        sql = sql.replace("@eventIds", eventIdList.toString());
        return sql;
    }

    /**
     * Lists a kid's events with their property names, newest start first. The kidEvents filter
     * keeps event_type 2 events with a listed prop_id, and keeps event_type 1 events when the list
     * contains -1000.
     */
    public static String buildEventListQuery(int kidId,
                                             long dayFrom,
                                             long dayTo,
                                             String kidEvents,
                                             String attributes) {
        String sql = "select s.*, st.prop_name " +
                "from kid_all_events s " +
                "left outer join property_types st on s.prop_id = st.prop_id " +
                "where s.kid_id = " + kidId + " ";

        if (ru.NorneNia.BabyLife.App.ui.AppUtils.hasText(kidEvents)) {
            sql += "and ((s.prop_id in (" + kidEvents + ") and s.event_type = 2) or (-1000 in (" + kidEvents + ") and s.event_type = 1) ) ";
        }
        if (ru.NorneNia.BabyLife.App.ui.AppUtils.hasText(attributes)) {
            sql += "and exists (select 1 from event_prop_attr epa where epa.event_id = s.event_id and epa.prop_id in (" + attributes + ") ) ";
        }
        // An event passes if any window holds, with 86400000 ms as one day. The windows are: ended
        // in range after starting at most a day before dayFrom; started in range and ended at
        // least a day after dayFrom; started at or after dayFrom and ended before dayTo; started
        // in range with event_end 0; or event_type 1 with event_end 0 at any date. With dayFrom 0
        // and dayTo 86400000, an event from -7200000 to 3600000 passes only the first window.
        sql += "and ((s.event_start >= (" + dayFrom + " - 86400000) " +
                "and s.event_end >= " + dayFrom + " " +
                "and s.event_end < " + dayTo + " " +
                "and s.event_end > 0 " +
                ") or (" +
                "s.event_start >= " + dayFrom + " " +
                "and s.event_start < " + dayTo + " " +
                "and s.event_end >= (" + dayFrom + " + 86400000) " +
                "and s.event_end > 0 " +
                ") or (" +
                "s.event_start >= " + dayFrom + " " +
                "and s.event_end < " + dayTo + " " +
                "and s.event_end > 0 " +
                ") or (" +
                "s.event_start >= " + dayFrom + " " +
                "and s.event_start < " + dayTo + " " +
                "and s.event_end = 0 " +
                ") or (" +
                "s.event_end = 0 " +
                "and s.event_type = 1 " +
                ") ) order by s.event_start desc";
        return sql;
    }
}

/*
 * Restores the app's database from an encrypted JSON backup. The constructor keeps the context and
 * the encrypted text; importJson decrypts and parses it, empties the existing tables through
 * clearDatabase, then inserts up to eight record sections in a fixed order. Each section sits
 * under a key built by formatting one resource string with the numbers 1 to 8, and each record's
 * fields are read with a second set of resource keys, falling back to defaults when absent. Both
 * methods advance a numeric step marker; on any exception they pass it with the cause to
 * ErrorReporter and rethrow the returned text inside a RuntimeException.
 */
package ru.NorneNia.BabyLife.App.ui;

import android.content.Context;
import android.content.res.Resources;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import ru.NorneNia.BabyLife.App.BabyLifeApp;
import ru.NorneNia.BabyLife.App.R;
import ru.NorneNia.BabyLife.App.dao.EventDao;
import ru.NorneNia.BabyLife.App.dao.EventDao2;
import ru.NorneNia.BabyLife.App.dao.KidDao;
import ru.NorneNia.BabyLife.App.dao.NoteDao;
import ru.NorneNia.BabyLife.App.dao.PropertyLinkDao;
import ru.NorneNia.BabyLife.App.dao.PropertyTypeAttrDao;
import ru.NorneNia.BabyLife.App.dao.PropertyTypeDao;
import ru.NorneNia.BabyLife.App.dao.SettingsDao;
import ru.NorneNia.BabyLife.App.dbModels.AppDatabase;
import ru.NorneNia.BabyLife.App.dbModels.EventEntry;
import ru.NorneNia.BabyLife.App.dbModels.EventPropAttr;
import ru.NorneNia.BabyLife.App.dbModels.EventSummary;
import ru.NorneNia.BabyLife.App.dbModels.KidProperty;
import ru.NorneNia.BabyLife.App.dbModels.LabeledValue;
import ru.NorneNia.BabyLife.App.dbModels.PropertyType;
import ru.NorneNia.BabyLife.App.dbModels.PropertyTypeAttr;
import ru.NorneNia.BabyLife.App.dbModels.PropertyTypeLink;

public class JsonDataImporter {
    /**
     * Context used for resources, for the reporter and for the Crypto instance created in
     * importJson.
     */
    private Context     importJson;
    /**
     * Holds the encrypted JSON text given to the constructor; it is only decrypted inside
     * importJson, so bad input surfaces there and not at construction.
     */
    private String      clearDatabase;
    private Resources   resources;
    private ErrorReporter log;


    /**
     * The reporter starts with method code 0; each method below sets its own method code only
     * inside its catch block.
     */
    public JsonDataImporter(Context context, String jsonText){
        importJson = context;
        clearDatabase = jsonText;
        resources = context.getResources();
        log = new ErrorReporter(context);
        log.setClassName(109);
        log.setMethodName(0);
    }


    /**
     * Empties the tables through nine delete calls, advancing num before each so a failure
     * identifies the call that threw (2 to 10). For example, an exception from the last deleteAll
     * is reported with num 10. Being private, it runs only from importJson, after the input has
     * been decrypted and parsed.
     */
    private void clearDatabase() {

        double num = 1;
        try {
            AppDatabase db = BabyLifeApp.getInstance().getDatabase();

            num++; //2
            db.getPropertyTypeLinkDao().deleteAll();
            num++; //3
            db.getPropertyTypeAttrDao().deleteAll();
            num++; //4
            db.getStandardDao().deleteAllNotes();

            num++; //5
            db.getSettingDao().deleteAllEvents();

            num++; //6
            db.getKidSleepDao().deleteAll();
            num++; //7
            db.getEventDao().deleteAll();
            num++; //8
            db.getAlarmDao().deleteAllAttrs();
            num++; //9
            db.getEventPropAttrDao().deleteAll();
            num++; //10
            db.getPropertyTypeDao().deleteAll();
        }
        catch (Exception e) {
            // When called from importJson, this RuntimeException is caught there again and
            // rewrapped with num 6 and that method's code.
            log.setMethodName(110);
            throw new RuntimeException(log.describeError(num, e));
        }
    }


    /**
     * Steps run in this order: read keys, decrypt, parse, clear, then insert sections 1 to 8.
     * Decryption and parsing finish before clearDatabase runs, so text that cannot be decrypted or
     * is not valid JSON leaves the existing data in place.
     */
    public void importJson() {

        double num = 1;

        try {
            resources.getString(R.string.json_v0);

            // Field keys are shared by all sections, and the same key means a different field per
            // section. For example, jParamV3 is read as a type in section 1, a long in section 2
            // and a property id in section 3.
            String jParamV         = resources.getString(R.string.json_v);
            String jParamV2        = resources.getString(R.string.json_v2);
            String jParamV3        = resources.getString(R.string.json_v3);
            String jParamV4        = resources.getString(R.string.json_v4);
            String jParamV5        = resources.getString(R.string.json_v5);
            String jParamV6        = resources.getString(R.string.json_v6);
            String jParamV7        = resources.getString(R.string.json_v7);
            String jParamV8        = resources.getString(R.string.json_v8);

            // Format string for section keys: section n is looked up as String.format(jParamT, n),
            // with n from "1" to "8".
            String jParamT         = resources.getString(R.string.json_t);

            num = 2;
            AppDatabase db = BabyLifeApp.getInstance().getDatabase();

            num = 4;
            // Crypto is built from the stored context. A decryption failure is reported with num
            // 4, and a JSON syntax error with num 5.
            Crypto crypto = new Crypto(importJson);
            String clearJsonString = crypto.decrypt(clearDatabase);

            num = 5;
            JSONObject jsonObject  = new JSONObject(clearJsonString);

            num = 6;
            clearDatabase();

            num = 7;
            PropertyTypeDao propertyTypeDao = db.getPropertyTypeLinkDao();

            num = 8;
            // Every section is optional: when its key is absent the block is skipped, and the
            // table stays empty after the clear.
            if (jsonObject.has(String.format(jParamT, "1"))) {
                num = 9;
                JSONArray jsonArray = jsonObject.getJSONArray(String.format(jParamT, "1"));
                for (int i = 0; i < jsonArray.length(); i++) {

                    num = 10;
                    JSONObject record = jsonArray.getJSONObject(i);

                    // A missing field becomes 0 or an empty string, so a record without an id is
                    // inserted with id 0. A present field that getInt cannot convert throws and
                    // aborts the whole import with num 10.
                    int id = record.has(jParamV)? record.getInt(jParamV):0;
                    String nam = record.has(jParamV2)? record.getString(jParamV2):"";
                    int typ = record.has(jParamV3)? record.getInt(jParamV3):0;

                    num = 11;
                    propertyTypeDao.insert(new PropertyType(id, nam, typ));

                }
            }

            num = 12;
            KidDao kidDao = db.getPropertyTypeAttrDao();

            num = 13;
            if (jsonObject.has(String.format(jParamT, "2"))) {
                num = 14;
                JSONArray jsonArray = jsonObject.getJSONArray(String.format(jParamT, "2"));
                num = 14;
                for (int i = 0; i < jsonArray.length(); i++) {
                    num = 15;
                    JSONObject record = jsonArray.getJSONObject(i);

                    int id = record.has(jParamV)? record.getInt(jParamV):0;
                    String nam = record.has(jParamV2)? record.getString(jParamV2):"";
                    long birthDate = record.has(jParamV3)? record.getLong(jParamV3):0;
                    int gnd = record.has(jParamV4)? record.getInt(jParamV4):0;

                    num = 16;
                    // Sections 1 to 6 insert one record per DAO call as they go, unlike sections 7
                    // and 8 below.
                    EventEntry kid = new EventEntry(id, nam, birthDate, gnd);
                    kidDao.insert(kid);
                }
            }

            num = 17;
            NoteDao noteDao = db.getStandardDao();

            num = 18;
            if (jsonObject.has(String.format(jParamT, "3"))) {
                num = 19;
                JSONArray jsonArray = jsonObject.getJSONArray(String.format(jParamT, "3"));
                num = 19;
                for (int i = 0; i < jsonArray.length(); i++) {
                    num = 20;
                    JSONObject record = jsonArray.getJSONObject(i);

                    int indx = record.has(jParamV)? record.getInt(jParamV):0;
                    int kiId = record.has(jParamV2)? record.getInt(jParamV2):0;
                    int prId = record.has(jParamV3)? record.getInt(jParamV3):0;
                    String note = record.has(jParamV4)? record.getString(jParamV4):"";

                    num = 21;
                    KidProperty kp = new KidProperty(indx, kiId, prId, note);
                    noteDao.insertNote(kp);
                }
            }

            num = 22;
            EventDao2 settingDao = db.getSettingDao();

            num = 23;
            if (jsonObject.has(String.format(jParamT, "4"))) {
                num = 24;
                JSONArray jsonArray = jsonObject.getJSONArray(String.format(jParamT, "4"));
                for (int i = 0; i < jsonArray.length(); i++) {
                    num = 25;
                    JSONObject record = jsonArray.getJSONObject(i);

                    int indx = record.has(jParamV)? record.getInt(jParamV):0;
                    int kid = record.has(jParamV2)? record.getInt(jParamV2):0;
                    int eTp = record.has(jParamV3)? record.getInt(jParamV3):0;
                    long eSt = record.has(jParamV4)? record.getLong(jParamV4):0;
                    long eFn = record.has(jParamV5)? record.getLong(jParamV5):0;
                    String nts = record.has(jParamV6)? record.getString(jParamV6):"";
                    int eventPropId = record.has(jParamV7)? record.getInt(jParamV7):0;
                    // The eighth field is not a constructor argument; it is read as a double and
                    // applied through setCost before the insert, defaulting to 0.
                    double cst = record.has(jParamV8)? record.getDouble(jParamV8):0;

                    num = 26;
                    EventSummary ms = new EventSummary(indx, kid, eTp, eSt, eFn, nts, eventPropId);
                    ms.setCost(cst);
                    settingDao.insertMeasurement(ms);
                }
            }

            num = 27;
            SettingsDao settingsDao = db.getKidSleepDao();

            num = 28;
            if (jsonObject.has(String.format(jParamT, "5"))) {
                num = 29;
                JSONArray jsonArray = jsonObject.getJSONArray(String.format(jParamT, "5"));
                for (int i = 0; i < jsonArray.length(); i++) {
                    num = 30;
                    JSONObject record = jsonArray.getJSONObject(i);

                    String variable = record.has(jParamV)? record.getString(jParamV):"";
                    String title = record.has(jParamV2)? record.getString(jParamV2):"";
                    int value = record.has(jParamV3)? record.getInt(jParamV3):0;

                    num = 31;
                    LabeledValue lv = new LabeledValue(variable, title, value);
                    settingsDao.insertSetting(lv);
                }
            }

            num = 32;
            PropertyTypeAttrDao attrDao = db.getAlarmDao();

            num = 33;
            if (jsonObject.has(String.format(jParamT, "6"))) {
                num = 34;
                JSONArray jsonArray = jsonObject.getJSONArray(String.format(jParamT, "6"));
                for (int i = 0; i < jsonArray.length(); i++) {
                    // Fields are declared outside the try so they remain usable after it. The
                    // inner catches only set num to 35 or 36 and rethrow, so the outer handler can
                    // tell a bad record from a failure while building PropertyTypeAttr.
                    int attrId;
                    int type;
                    int attr;
                    String str;
                    Integer val;
                    try {
                        JSONObject record = jsonArray.getJSONObject(i);

                        attrId = record.has(jParamV) ? record.getInt(jParamV) : 0;
                        type = record.has(jParamV2) ? record.getInt(jParamV2) : 0;
                        attr = record.has(jParamV3) ? record.getInt(jParamV3) : 0;
                        str = record.has(jParamV4) ? record.getString(jParamV4) : "";
                        // Unlike the other sections, a missing fifth field yields null rather than
                        // 0, so setValueInt runs only when the record has it. Likewise,
                        // setValueStr runs only when AppUtils.hasText(str) is true.
                        val = record.has(jParamV5) ? record.getInt(jParamV5) : null;
                    }
                    catch (Exception e) {
                        num = 35;
                        throw e;
                    }

                    PropertyTypeAttr pa;
                    try {
                        pa = new PropertyTypeAttr(type, attr);
                        pa.setAttrId(attrId);
                    }
                    catch (Exception e) {
                        num = 36;
                        throw e;
                    }

                    num = 37;
                    if (AppUtils.hasText(str))
                        pa.setValueStr(str);

                    num = 38;
                    if (val != null)
                        pa.setValueInt(val.intValue());

                    num = 39;
                    attrDao.insertAttr(pa);
                }
            }

            num = 40;
            PropertyLinkDao linkDao = db.getEventPropAttrDao();

            num = 41;
            if (jsonObject.has(String.format(jParamT, "7"))) {
                num = 42;
                // Sections 7 and 8 gather all records into a list and write them with one
                // insertAll call. A bad record therefore throws before anything from that section
                // is written.
                List<PropertyTypeLink> arr = new ArrayList<>();
                JSONArray jsonArray = jsonObject.getJSONArray(String.format(jParamT, "7"));
                for (int i = 0; i < jsonArray.length(); i++) {
                    num = 43;
                    JSONObject record = jsonArray.getJSONObject(i);

                    int parent = record.has(jParamV)? record.getInt(jParamV):0;
                    int child = record.has(jParamV2)? record.getInt(jParamV2):0;

                    num = 44;
                    arr.add(new PropertyTypeLink(parent, child));
                }

                num = 45;
                linkDao.insertAll(arr);
            }

            num = 46;
            EventDao eventDao = db.getPropertyTypeDao();

            num = 47;
            if (jsonObject.has(String.format(jParamT, "8"))) {
                num = 48;
                List<EventPropAttr> arr = new ArrayList<>();
                JSONArray jsonArray = jsonObject.getJSONArray(String.format(jParamT, "8"));
                for (int i = 0; i < jsonArray.length(); i++) {
                    num = 49;
                    JSONObject record = jsonArray.getJSONObject(i);

                    int id = record.has(jParamV)? record.getInt(jParamV):0;
                    int idEvent = record.has(jParamV2)? record.getInt(jParamV2):0;
                    long date = record.has(jParamV3)? record.getLong(jParamV3):0;
                    int idProperty = record.has(jParamV4)? record.getInt(jParamV4):0;
                    // A missing string field stays null here, unlike the empty-string default in
                    // other sections; a missing number becomes 0.
                    String value_string = record.has(jParamV5)? record.getString(jParamV5):null;
                    double value_number = record.has(jParamV6)? record.getDouble(jParamV6):0;

                    num = 50;
                    arr.add(new EventPropAttr(id, idEvent, date, idProperty, value_string, value_number));
                }

                num = 51;
                eventDao.insertAll(arr);
            }

        } catch (Exception e) {
            // Every failure, including one already wrapped by clearDatabase, is rewrapped here
            // with the current num. For example, a non-numeric id in a section 4 record throws at
            // getInt while num is 25.
            log.setMethodName(55);
            throw new RuntimeException(log.describeError(num, e));
        }
    }
}

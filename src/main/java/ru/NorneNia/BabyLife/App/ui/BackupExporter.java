/*
 * Builds one JSON snapshot of eight database tables and returns it encrypted. Each table is
 * written as an array of objects under a key made by formatting the strT template with "1" to "8".
 * Inside each object, field names come from the shared strV to strV8 resources by position, so the
 * same key means different columns in different arrays. A top-level strV0 entry set to 1 is added
 * last, the whole object is passed to Crypto.encrypt, and any failure is rethrown with the last
 * recorded step.
 */
package ru.NorneNia.BabyLife.App.ui;

import android.content.Context;
import android.content.res.Resources;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import ru.NorneNia.BabyLife.App.BabyLifeApp;
import ru.NorneNia.BabyLife.App.R;
import ru.NorneNia.BabyLife.App.dao.EventDao;
import ru.NorneNia.BabyLife.App.dao.KidDao;
import ru.NorneNia.BabyLife.App.dao.EventDao2;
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

public class BackupExporter {
    private Context context;
    private Resources resources;
    private ErrorReporter errorReporter;

    /**
     * Resources are captured once here, and ErrorReporter gets fixed class and method codes; the
     * method code changes only inside exportJson's catch.
     */
    public BackupExporter(Context context){
        this.context = context;
        this.resources = context.getResources();
        errorReporter = new ErrorReporter(context);
        errorReporter.setClassName(108);
        errorReporter.setMethodName(0);
    }

    /**
     * Runs every DAO query on the calling thread, and either returns the encrypted text or throws
     * RuntimeException; it never returns a partial result.
     */
    public String exportJson(){
        // A double, so sub-steps such as 31.1 can sit between whole steps; it holds the last
        // checkpoint passed and is handed to describeError on failure.
        double currentStep = 1;
        try {
            // All keys are read up front; strV0 is used only for the top-level entry, and strT
            // only as the format for the eight array keys.
            String strV0 = resources.getString(R.string.json_v0);
            String strV = resources.getString(R.string.json_v);
            String strV2 = resources.getString(R.string.json_v2);
            String strV3 = resources.getString(R.string.json_v3);
            String strV4 = resources.getString(R.string.json_v4);
            String strV5 = resources.getString(R.string.json_v5);
            String strV6 = resources.getString(R.string.json_v6);
            String strV7 = resources.getString(R.string.json_v7);
            String strV8 = resources.getString(R.string.json_v8);
            String strT = resources.getString(R.string.json_t);
            currentStep = 2;

            JSONObject builder = new JSONObject();

            AppDatabase db = BabyLifeApp.getInstance().getDatabase();
            currentStep = 3;
            JSONArray categories = new JSONArray();
            PropertyTypeDao categoryDao = db.getPropertyTypeLinkDao();
            currentStep = 4;
            List<PropertyType> categoryList = categoryDao.getAll();
            currentStep = 5;
            for (PropertyType category : categoryList){
                currentStep = 6;
                // Categories with a negative id are left out; ids of zero and above are exported.
                if(category.getPropId() < 0){
                    continue;
                }
                JSONObject item = new JSONObject();
                item.put(strV, category.getPropId());
                item.put(strV2, category.getName());
                item.put(strV3, category.getPropTypeId());
                categories.put(item);
                currentStep = 7;
            }
            currentStep = 8;
            // strT needs a format specifier that accepts the string argument; otherwise the eight
            // arrays would all be put under one key and each would replace the previous one.
            builder.put(String.format(strT, "1"), categories);

            currentStep = 9;
            JSONArray events = new JSONArray();
            KidDao eventDao = db.getPropertyTypeAttrDao();
            currentStep = 10;
            // An empty list still yields an empty array under its key, so an importer sees all
            // eight keys.
            List<EventEntry> eventList = eventDao.getAll();
            currentStep = 11;
            for (EventEntry entry : eventList){
                currentStep = 12;
                JSONObject item = new JSONObject();
                item.put(strV, entry.getEventId());
                item.put(strV2, entry.getEventName());
                item.put(strV3, entry.getEventDate());
                item.put(strV4, entry.getEventType());
                currentStep = 13;
                events.put(item);
            }
            currentStep = 14;
            builder.put(String.format(strT, "2"), events);

            currentStep = 15;
            JSONArray notes = new JSONArray();
            NoteDao noteDao = db.getStandardDao();
            currentStep = 16;
            List<KidProperty> noteList = noteDao.getAllNotes();
            currentStep = 17;
            for (KidProperty property : noteList){
                currentStep = 18;
                JSONObject item = new JSONObject();
                item.put(strV, property.getKidPropId());
                item.put(strV2, property.getKidId());
                item.put(strV3, property.getPropId());
                item.put(strV4, property.getPropValue());
                currentStep = 19;
                notes.put(item);
                currentStep = 19;
            }
            currentStep = 20;
            builder.put(String.format(strT, "3"), notes);

            currentStep = 21;
            JSONArray measurments = new JSONArray();
            EventDao2 measDao = db.getSettingDao();
            currentStep = 22;
            List<EventSummary> measurementList = measDao.getAllMeasurements();
            currentStep = 23;
            // Each measurement row fills all eight positional keys, strV through strV8, the widest
            // object in the export.
            for (EventSummary entry : measurementList){
                currentStep = 24;
                JSONObject item = new JSONObject();
                item.put(strV, entry.getEventId());
                item.put(strV2, entry.getKidId());
                item.put(strV3, entry.getEventType());
                item.put(strV4, entry.getEventStart());
                item.put(strV5, entry.getEventEnd());
                item.put(strV6, entry.getNote());
                item.put(strV7, entry.getEventPropId());
                item.put(strV8, entry.getCost());
                currentStep = 25;
                measurments.put(item);
                currentStep = 25;
            }
            currentStep = 26;
            builder.put(String.format(strT, "4"), measurments);

            currentStep = 27;
            JSONArray settings = new JSONArray();
            SettingsDao settingsDao = db.getKidSleepDao();
            currentStep = 28;
            List<LabeledValue> settingList = settingsDao.getAllSettings();
            currentStep = 29;
            for (LabeledValue setting : settingList){
                currentStep = 30;
                // The two standards flags are skipped whatever their stored value and appended
                // once below, so each appears exactly once. A setting whose text is null throws
                // here, and the catch wraps that exception.
                if(setting.getText().equals("set_standards") || setting.getText().equals("set_event_standards")){
                    continue;
                }
                JSONObject object = new JSONObject();
                object.put(strV, setting.getText());
                object.put(strV2, setting.getSubtitle());
                object.put(strV3, setting.getCount());
                currentStep = 31;
                settings.put(object);
            }
            // The standards flags are always exported reset to 0
            currentStep = 31.1;
            // These appended entries carry only the strV and strV3 keys; unlike the looped
            // settings, they have no strV2 key.
            JSONObject object = new JSONObject();
            object.put(strV, "set_standards");
            object.put(strV3, 0);
            currentStep = 31.2;
            settings.put(object);
            currentStep = 31.3;
            JSONObject objectEvent = new JSONObject();
            objectEvent.put(strV, "set_event_standards");
            objectEvent.put(strV3, 0);
            currentStep = 31.4;
            settings.put(objectEvent);
            currentStep = 32;
            builder.put(String.format(strT, "5"), settings);

            currentStep = 33;
            JSONArray propertyAttributes = new JSONArray();
            PropertyTypeAttrDao propertyAttributesDao = db.getAlarmDao();
            currentStep = 34;
            List<PropertyTypeAttr> propertyAttributeList = propertyAttributesDao.getAllAttrs();
            currentStep = 35;
            for (PropertyTypeAttr propertyAttribute : propertyAttributeList){
                currentStep = 36;
                JSONObject item = new JSONObject();
                item.put(strV, propertyAttribute.getAttrId());
                item.put(strV2, propertyAttribute.getPropId());
                item.put(strV3, propertyAttribute.getAttrTypeId());
                item.put(strV4, propertyAttribute.getValueStr());
                item.put(strV5, propertyAttribute.getValueInt());
                currentStep = 37;
                propertyAttributes.put(item);
                currentStep = 37;
            }
            currentStep = 37;
            builder.put(String.format(strT, "6"), propertyAttributes);

            currentStep = 38;
            JSONArray childProperties = new JSONArray();
            PropertyLinkDao linkDao = db.getEventPropAttrDao();
            currentStep = 39;
            List<PropertyTypeLink> linkList = linkDao.getAll();
            currentStep = 40;
            // Link rows hold only the two ids of the pair, main first and child second.
            for (PropertyTypeLink childProperty : linkList){
                currentStep = 41;
                JSONObject item = new JSONObject();
                item.put(strV, childProperty.getMainPropId());
                item.put(strV2, childProperty.getChildPropId());
                currentStep = 42;
                childProperties.put(item);
            }
            currentStep = 43;
            builder.put(String.format(strT, "7"), childProperties);

            currentStep = 44;
            JSONArray eventProperties = new JSONArray();
            EventDao eventPropertiesDao = db.getPropertyTypeDao();
            currentStep = 45;
            List<EventPropAttr> eventPropertyList = eventPropertiesDao.getAll();
            currentStep = 46;
            for (EventPropAttr eventProperty : eventPropertyList){
                currentStep = 47;
                JSONObject item = new JSONObject();
                item.put(strV, eventProperty.getEventAttrId());
                item.put(strV2, eventProperty.getEventId());
                item.put(strV3, eventProperty.getAttrDate());
                item.put(strV4, eventProperty.getPropId());
                item.put(strV5, eventProperty.getValueStr());
                // The int is widened so that JSONObject's double overload of put is used; this is
                // the only field in the method stored that way.
                item.put(strV6, (double) eventProperty.getValueInt());
                currentStep = 48;
                eventProperties.put(item);
            }
            currentStep = 49;
            builder.put(String.format(strT, "8"), eventProperties);

            currentStep = 100;
            // Written after all eight arrays, right before encryption.
            builder.put(strV0, 1);

            currentStep = 101;
            // A new Crypto is built for each export; it receives the compact JSON text produced by
            // toString with no indentation.
            Crypto crypto = new Crypto(context);
            currentStep = 102;
            return crypto.encrypt(builder.toString());

        } catch (Exception e) {
            errorReporter.setMethodName(32);
            throw new RuntimeException(errorReporter.describeError(currentStep, e));
        }
    }
}

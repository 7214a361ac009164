/*
 * Defines the SQLite schema of eleven tables for the app's Room database. It checks an existing
 * file against that schema and hands out one lazily built data-access object for each DAO type.
 * Room calls createOpenHelper to get a helper whose RoomOpenHelper delegate creates, drops,
 * validates and opens the tables, and calls createInvalidationTracker to learn which tables
 * observers may watch. The CREATE statements, the expected TableInfo values in onValidateSchema,
 * the tracker's table list and the DELETE list in clearAllTables all name the same eleven tables,
 * so they must be edited together. Each DAO getter caches its instance in a volatile field using
 * double-checked locking on this.
 */
package ru.NorneNia.BabyLife.App.dbModels;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import ru.NorneNia.BabyLife.App.dao.AlarmDao;
import ru.NorneNia.BabyLife.App.dao.AlarmDaoImpl;
import ru.NorneNia.BabyLife.App.dao.ErrorDao;
import ru.NorneNia.BabyLife.App.dao.ErrorDaoImpl;
import ru.NorneNia.BabyLife.App.dao.EventDao;
import ru.NorneNia.BabyLife.App.dao.EventPropAttrDaoImpl;
import ru.NorneNia.BabyLife.App.dao.KidDao;
import ru.NorneNia.BabyLife.App.dao.KidDaoImpl;
import ru.NorneNia.BabyLife.App.dao.EventDao2;
import ru.NorneNia.BabyLife.App.dao.KidEventDaoImpl;
import ru.NorneNia.BabyLife.App.dao.NoteDao;
import ru.NorneNia.BabyLife.App.dao.KidPropertyDaoImpl;
import ru.NorneNia.BabyLife.App.dao.PropertyLinkDao;
import ru.NorneNia.BabyLife.App.dao.PropertyLinkDaoImpl;
import ru.NorneNia.BabyLife.App.dao.PropertyTypeAttrDao;
import ru.NorneNia.BabyLife.App.dao.PropertyTypeAttrDaoImpl;
import ru.NorneNia.BabyLife.App.dao.PropertyTypeDao;
import ru.NorneNia.BabyLife.App.dao.PropertyTypeDaoImpl;
import ru.NorneNia.BabyLife.App.dao.SettingsDao;
import ru.NorneNia.BabyLife.App.dao.SettingsDaoImpl;
import ru.NorneNia.BabyLife.App.dao.StandardDao;
import ru.NorneNia.BabyLife.App.dao.StandardDaoImpl;

/**
 * Concrete AppDatabase whose getters return DAO implementations bound to this instance. A getter's
 * return type, not its name, tells which DAO it yields; for example, getKidEventDao returns the
 * AlarmDao and getEventDao returns the StandardDao.
 */
@SuppressWarnings("unchecked")
public final class AppDatabase_Impl extends AppDatabase {
  /**
   * Holds the KidDaoImpl handed out by getPropertyTypeAttrDao and stays null until that getter
   * first runs. It is volatile so that the getter's unlocked read sees a fully constructed object,
   * never a half-published one.
   */
  private volatile KidDao _kidDao;

  /**
   * Holds the NoteDao built as KidPropertyDaoImpl by getStandardDao.
   */
  private volatile NoteDao _kidPropertyDao;

  /**
   * Holds the PropertyTypeDaoImpl handed out by getPropertyTypeLinkDao.
   */
  private volatile PropertyTypeDao _propertyTypeDao;

  /**
   * Holds the ErrorDaoImpl handed out by getKidAllEventDao.
   */
  private volatile ErrorDao _errorDao;

  /**
   * Holds the SettingsDaoImpl handed out by getKidSleepDao.
   */
  private volatile SettingsDao _settingDao;

  /**
   * Holds the EventDao2 built as KidEventDaoImpl by getSettingDao.
   */
  private volatile EventDao2 _kidEventDao;

  /**
   * Holds the PropertyTypeAttrDaoImpl handed out by getAlarmDao.
   */
  private volatile PropertyTypeAttrDao _propertyTypeAttrDao;

  /**
   * Holds the StandardDaoImpl handed out by getEventDao.
   */
  private volatile StandardDao _standardDao;

  /**
   * Holds the PropertyLinkDaoImpl handed out by getEventPropAttrDao.
   */
  private volatile PropertyLinkDao _propertyTypeLinkDao;

  /**
   * Holds the EventDao built as EventPropAttrDaoImpl by getPropertyTypeDao.
   */
  private volatile EventDao _eventPropAttrDao;

  /**
   * Holds the AlarmDaoImpl handed out by getKidEventDao.
   */
  private volatile AlarmDao _alarmDao;

  /**
   * Room calls this while building the database. The returned helper routes every create, upgrade
   * and open event for the file named in configuration through the RoomOpenHelper built below.
   * Nothing is opened here; the helper opens the file on the first request for a readable or
   * writable database.
   */
  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // 18 is the schema version this code expects. RoomOpenHelper compares it with the file's
    // stored version to choose between createAllTables, the configured migrations or a destructive
    // reset. Of the two trailing strings, the first is the identity hash, which must equal the
    // value createAllTables writes into room_master_table; the second is a legacy hash accepted
    // for older files.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(18) {
      // Runs on a brand-new file, before onCreate. IF NOT EXISTS lets it run over a file that
      // already holds some of these tables without failing. Every index created here is
      // non-unique, so duplicate values in indexed columns are allowed.
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // kid_name is the only nullable column of kids. kid_birthday and kid_paul are NOT NULL, so
        // any insert that leaves them null fails.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `kids` (`kid_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `kid_name` TEXT, `kid_birthday` INTEGER NOT NULL, `kid_paul` INTEGER NOT NULL)");
        // The index on kid_name lets lookups or sorting by name avoid a full table scan; because
        // it is not unique, two kids may share a name.
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_kids_kid_name` ON `kids` (`kid_name`)");
        // kid_properties stores one text value per row, with kid_id and prop_id as plain integers.
        // Since no foreign keys are declared, SQLite does not check that those ids exist in kids
        // or property_types.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `kid_properties` (`kid_prop_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `kid_id` INTEGER NOT NULL, `prop_id` INTEGER NOT NULL, `prop_value` TEXT)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_kid_properties_kid_id` ON `kid_properties` (`kid_id`)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_kid_properties_prop_id` ON `kid_properties` (`prop_id`)");
        // prop_name may be null, while prop_type_id is required and indexed for filtering by type.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `property_types` (`prop_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `prop_name` TEXT, `prop_type_id` INTEGER NOT NULL)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_property_types_prop_type_id` ON `property_types` (`prop_type_id`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `errors` (`err_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `err_text` TEXT)");
        // settings is the only table keyed by text. Because setting_name is the primary key,
        // writing a second row with the same name conflicts instead of adding a row. It has no
        // AUTOINCREMENT column.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `settings` (`setting_name` TEXT NOT NULL, `value_str` TEXT, `value_int` INTEGER NOT NULL, PRIMARY KEY(`setting_name`))");
        // Each kid_all_events row stores its start and end as NOT NULL integers and an optional
        // REAL event_value. The four single-column indexes let queries filter or sort by kid,
        // type, start or value without a full scan.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `kid_all_events` (`event_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `kid_id` INTEGER NOT NULL, `event_type` INTEGER NOT NULL, `event_start` INTEGER NOT NULL, `event_end` INTEGER NOT NULL, `event_comment` TEXT, `prop_id` INTEGER NOT NULL, `event_value` REAL)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_kid_all_events_kid_id` ON `kid_all_events` (`kid_id`)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_kid_all_events_event_type` ON `kid_all_events` (`event_type`)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_kid_all_events_event_start` ON `kid_all_events` (`event_start`)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_kid_all_events_event_value` ON `kid_all_events` (`event_value`)");
        // property_type_attr requires both ids and value_int; only value_str may be null.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `property_type_attr` (`attr_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `prop_id` INTEGER NOT NULL, `attr_type_id` INTEGER NOT NULL, `value_str` TEXT, `value_int` INTEGER NOT NULL)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_property_type_attr_prop_id` ON `property_type_attr` (`prop_id`)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_property_type_attr_attr_type_id` ON `property_type_attr` (`attr_type_id`)");
        // Both ends of each range pair in standards are NOT NULL, the months as INTEGER and the
        // values as REAL; only comment may be null.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `standards` (`standard_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `month_start` INTEGER NOT NULL, `month_end` INTEGER NOT NULL, `type_id` INTEGER NOT NULL, `value_type` INTEGER NOT NULL, `value_start` REAL NOT NULL, `value_end` REAL NOT NULL, `comment` TEXT)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_standards_month_start` ON `standards` (`month_start`)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_standards_type_id` ON `standards` (`type_id`)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_standards_value_start` ON `standards` (`value_start`)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_standards_value_type` ON `standards` (`value_type`)");
        // property_types_link has only NOT NULL integer columns, each of the two id columns
        // indexed on its own.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `property_types_link` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `main_prop_id` INTEGER NOT NULL, `child_prop_id` INTEGER NOT NULL)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_property_types_link_main_prop_id` ON `property_types_link` (`main_prop_id`)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_property_types_link_child_prop_id` ON `property_types_link` (`child_prop_id`)");
        // Here value_int is declared REAL NOT NULL, unlike the INTEGER value_int in
        // property_type_attr and settings. onValidateSchema expects the same REAL type, so
        // changing one side requires changing the other.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `event_prop_attr` (`event_attr_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `event_id` INTEGER NOT NULL, `attr_date` INTEGER NOT NULL, `prop_id` INTEGER NOT NULL, `value_str` TEXT, `value_int` REAL NOT NULL)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_event_prop_attr_event_id` ON `event_prop_attr` (`event_id`)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_event_prop_attr_prop_id` ON `event_prop_attr` (`prop_id`)");
        // alarm_show_date is the only nullable column of alarms, so rows may leave it unset.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `alarms` (`alarm_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `event_id` INTEGER NOT NULL, `alarm_type` INTEGER NOT NULL, `alarm_date` INTEGER NOT NULL, `alarm_show_date` INTEGER, `alarm_notif` INTEGER NOT NULL)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_alarms_alarm_id` ON `alarms` (`alarm_id`)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_alarms_event_id` ON `alarms` (`event_id`)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_alarms_alarm_notif` ON `alarms` (`alarm_notif`)");
        // room_master_table stores the identity hash that Room reads when opening the file. A file
        // whose stored hash differs from the one passed to RoomOpenHelper, at an unchanged
        // version, makes Room stop with an error instead of using it.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE keeps a single row at the fixed key, so running this statement again
        // overwrites the hash instead of adding a second row.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '45aba07dc5cca1b492826d1c237d9f6c')");
      }

      // Room calls this when it falls back to a destructive migration. It removes the eleven app
      // tables, and SQLite drops their indexes along with them. room_master_table is left in
      // place, and createAllTables later overwrites its row.
      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `kids`");
        _db.execSQL("DROP TABLE IF EXISTS `kid_properties`");
        _db.execSQL("DROP TABLE IF EXISTS `property_types`");
        _db.execSQL("DROP TABLE IF EXISTS `errors`");
        _db.execSQL("DROP TABLE IF EXISTS `settings`");
        _db.execSQL("DROP TABLE IF EXISTS `kid_all_events`");
        _db.execSQL("DROP TABLE IF EXISTS `property_type_attr`");
        _db.execSQL("DROP TABLE IF EXISTS `standards`");
        _db.execSQL("DROP TABLE IF EXISTS `property_types_link`");
        _db.execSQL("DROP TABLE IF EXISTS `event_prop_attr`");
        _db.execSQL("DROP TABLE IF EXISTS `alarms`");
        // Callbacks are told only after every drop has finished, so each one sees an empty app
        // schema. mCallbacks may be null when no callbacks were registered, hence the guard.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      // Called after createAllTables on a fresh file. It only forwards the event to registered
      // callbacks, in registration order.
      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The handle is stored in the base class before anything else. Code reached from the
        // tracker setup or from the callbacks below can then use the database through it.
        mDatabase = _db;
        // Initialises the invalidation tracker on this connection before user callbacks run, so
        // the tracker is ready by the time any callback touches a table.
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      // No work is needed before migrations; the delegate must still provide this hook.
      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
        // After migrations, any full-text-search sync triggers left in the file are removed. None
        // of the tables created here are full-text tables.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      // For each table in turn, builds the TableInfo this code expects, reads the real one with
      // TableInfo.read and compares them. The first table that differs ends the check with a false
      // result whose text shows Expected and Found side by side. Only when all eleven match does
      // it return true. RoomOpenHelper uses this result to reject a file whose tables drifted from
      // these definitions, for example after a migration.
      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        final HashMap<String, TableInfo.Column> _columnsKids = new HashMap<String, TableInfo.Column>(4);
        // Column arguments are name, SQL type, not-null flag, position in the primary key (0 when
        // not part of it), default value and origin. Here kid_id, with true and 1, is a NOT NULL
        // column and the sole primary-key column, matching its CREATE statement.
        _columnsKids.put("kid_id", new TableInfo.Column("kid_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        // kid_name passes false and 0, meaning nullable and outside the key, as in the CREATE
        // TABLE text. Flipping either flag without changing that statement makes this check fail.
        _columnsKids.put("kid_name", new TableInfo.Column("kid_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsKids.put("kid_birthday", new TableInfo.Column("kid_birthday", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsKids.put("kid_paul", new TableInfo.Column("kid_paul", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // No table declares foreign keys, so each table's foreign-key set is empty. TableInfo
        // equality still compares this set, so adding a FOREIGN KEY clause to a CREATE statement
        // requires a matching entry here.
        final HashSet<TableInfo.ForeignKey> _foreignKeysKids = new HashSet<TableInfo.ForeignKey>(0);
        // Indexes are compared by name, uniqueness and column list. Each entry must match a CREATE
        // INDEX statement in createAllTables.
        final HashSet<TableInfo.Index> _indicesKids = new HashSet<TableInfo.Index>(1);
        _indicesKids.add(new TableInfo.Index("index_kids_kid_name", false, Arrays.asList("kid_name")));
        final TableInfo _infoKids = new TableInfo("kids", _columnsKids, _foreignKeysKids, _indicesKids);
        // TableInfo.read inspects the live file, so a missing table yields an info with no
        // columns, and the equals check below then fails.
        final TableInfo _existingKids = TableInfo.read(_db, "kids");
        if (!_infoKids.equals(_existingKids)) {
          // The message names the table and the class given in parentheses, then prints both
          // descriptions, so a failure report shows which columns or indexes differ.
          return new RoomOpenHelper.ValidationResult(false, "kids(ru.NorneNia.BabyLife.App.dbModels.Kid).\n"
                  + " Expected:\n" + _infoKids + "\n"
                  + " Found:\n" + _existingKids);
        }
        // Same pattern for kid_properties: four columns and two non-unique indexes, on kid_id and
        // on prop_id.
        final HashMap<String, TableInfo.Column> _columnsKidProperties = new HashMap<String, TableInfo.Column>(4);
        _columnsKidProperties.put("kid_prop_id", new TableInfo.Column("kid_prop_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsKidProperties.put("kid_id", new TableInfo.Column("kid_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsKidProperties.put("prop_id", new TableInfo.Column("prop_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsKidProperties.put("prop_value", new TableInfo.Column("prop_value", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysKidProperties = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesKidProperties = new HashSet<TableInfo.Index>(2);
        _indicesKidProperties.add(new TableInfo.Index("index_kid_properties_kid_id", false, Arrays.asList("kid_id")));
        _indicesKidProperties.add(new TableInfo.Index("index_kid_properties_prop_id", false, Arrays.asList("prop_id")));
        final TableInfo _infoKidProperties = new TableInfo("kid_properties", _columnsKidProperties, _foreignKeysKidProperties, _indicesKidProperties);
        final TableInfo _existingKidProperties = TableInfo.read(_db, "kid_properties");
        if (!_infoKidProperties.equals(_existingKidProperties)) {
          return new RoomOpenHelper.ValidationResult(false, "kid_properties(ru.NorneNia.BabyLife.App.dbModels.KidProperty).\n"
                  + " Expected:\n" + _infoKidProperties + "\n"
                  + " Found:\n" + _existingKidProperties);
        }
        final HashMap<String, TableInfo.Column> _columnsPropertyTypes = new HashMap<String, TableInfo.Column>(3);
        _columnsPropertyTypes.put("prop_id", new TableInfo.Column("prop_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPropertyTypes.put("prop_name", new TableInfo.Column("prop_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPropertyTypes.put("prop_type_id", new TableInfo.Column("prop_type_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPropertyTypes = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPropertyTypes = new HashSet<TableInfo.Index>(1);
        _indicesPropertyTypes.add(new TableInfo.Index("index_property_types_prop_type_id", false, Arrays.asList("prop_type_id")));
        final TableInfo _infoPropertyTypes = new TableInfo("property_types", _columnsPropertyTypes, _foreignKeysPropertyTypes, _indicesPropertyTypes);
        final TableInfo _existingPropertyTypes = TableInfo.read(_db, "property_types");
        if (!_infoPropertyTypes.equals(_existingPropertyTypes)) {
          return new RoomOpenHelper.ValidationResult(false, "property_types(ru.NorneNia.BabyLife.App.dbModels.PropertyType).\n"
                  + " Expected:\n" + _infoPropertyTypes + "\n"
                  + " Found:\n" + _existingPropertyTypes);
        }
        // errors has no indexes, so its index set stays empty and only the two columns are
        // compared.
        final HashMap<String, TableInfo.Column> _columnsErrors = new HashMap<String, TableInfo.Column>(2);
        _columnsErrors.put("err_id", new TableInfo.Column("err_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsErrors.put("err_text", new TableInfo.Column("err_text", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysErrors = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesErrors = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoErrors = new TableInfo("errors", _columnsErrors, _foreignKeysErrors, _indicesErrors);
        final TableInfo _existingErrors = TableInfo.read(_db, "errors");
        if (!_infoErrors.equals(_existingErrors)) {
          return new RoomOpenHelper.ValidationResult(false, "errors(ru.NorneNia.BabyLife.App.dbModels.ErrorData).\n"
                  + " Expected:\n" + _infoErrors + "\n"
                  + " Found:\n" + _existingErrors);
        }
        final HashMap<String, TableInfo.Column> _columnsSettings = new HashMap<String, TableInfo.Column>(3);
        // setting_name carries primary-key position 1 even though it is TEXT, mirroring the
        // PRIMARY KEY clause of its CREATE statement.
        _columnsSettings.put("setting_name", new TableInfo.Column("setting_name", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSettings.put("value_str", new TableInfo.Column("value_str", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSettings.put("value_int", new TableInfo.Column("value_int", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSettings = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSettings = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSettings = new TableInfo("settings", _columnsSettings, _foreignKeysSettings, _indicesSettings);
        final TableInfo _existingSettings = TableInfo.read(_db, "settings");
        if (!_infoSettings.equals(_existingSettings)) {
          return new RoomOpenHelper.ValidationResult(false, "settings(ru.NorneNia.BabyLife.App.dbModels.Setting).\n"
                  + " Expected:\n" + _infoSettings + "\n"
                  + " Found:\n" + _existingSettings);
        }
        // Capacity 8 equals the number of columns in kid_all_events. The map sizes in this method
        // follow each table's column count and have no effect on the comparison.
        final HashMap<String, TableInfo.Column> _columnsKidAllEvents = new HashMap<String, TableInfo.Column>(8);
        _columnsKidAllEvents.put("event_id", new TableInfo.Column("event_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsKidAllEvents.put("kid_id", new TableInfo.Column("kid_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsKidAllEvents.put("event_type", new TableInfo.Column("event_type", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsKidAllEvents.put("event_start", new TableInfo.Column("event_start", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsKidAllEvents.put("event_end", new TableInfo.Column("event_end", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsKidAllEvents.put("event_comment", new TableInfo.Column("event_comment", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsKidAllEvents.put("prop_id", new TableInfo.Column("prop_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // event_value is expected nullable, the only such column of this table, matching its REAL
        // column without NOT NULL.
        _columnsKidAllEvents.put("event_value", new TableInfo.Column("event_value", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysKidAllEvents = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesKidAllEvents = new HashSet<TableInfo.Index>(4);
        _indicesKidAllEvents.add(new TableInfo.Index("index_kid_all_events_kid_id", false, Arrays.asList("kid_id")));
        _indicesKidAllEvents.add(new TableInfo.Index("index_kid_all_events_event_type", false, Arrays.asList("event_type")));
        _indicesKidAllEvents.add(new TableInfo.Index("index_kid_all_events_event_start", false, Arrays.asList("event_start")));
        _indicesKidAllEvents.add(new TableInfo.Index("index_kid_all_events_event_value", false, Arrays.asList("event_value")));
        final TableInfo _infoKidAllEvents = new TableInfo("kid_all_events", _columnsKidAllEvents, _foreignKeysKidAllEvents, _indicesKidAllEvents);
        final TableInfo _existingKidAllEvents = TableInfo.read(_db, "kid_all_events");
        if (!_infoKidAllEvents.equals(_existingKidAllEvents)) {
          return new RoomOpenHelper.ValidationResult(false, "kid_all_events(ru.NorneNia.BabyLife.App.dbModels.KidEvents).\n"
                  + " Expected:\n" + _infoKidAllEvents + "\n"
                  + " Found:\n" + _existingKidAllEvents);
        }
        final HashMap<String, TableInfo.Column> _columnsPropertyTypeAttr = new HashMap<String, TableInfo.Column>(5);
        _columnsPropertyTypeAttr.put("attr_id", new TableInfo.Column("attr_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPropertyTypeAttr.put("prop_id", new TableInfo.Column("prop_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPropertyTypeAttr.put("attr_type_id", new TableInfo.Column("attr_type_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPropertyTypeAttr.put("value_str", new TableInfo.Column("value_str", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPropertyTypeAttr.put("value_int", new TableInfo.Column("value_int", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPropertyTypeAttr = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPropertyTypeAttr = new HashSet<TableInfo.Index>(2);
        _indicesPropertyTypeAttr.add(new TableInfo.Index("index_property_type_attr_prop_id", false, Arrays.asList("prop_id")));
        _indicesPropertyTypeAttr.add(new TableInfo.Index("index_property_type_attr_attr_type_id", false, Arrays.asList("attr_type_id")));
        final TableInfo _infoPropertyTypeAttr = new TableInfo("property_type_attr", _columnsPropertyTypeAttr, _foreignKeysPropertyTypeAttr, _indicesPropertyTypeAttr);
        final TableInfo _existingPropertyTypeAttr = TableInfo.read(_db, "property_type_attr");
        if (!_infoPropertyTypeAttr.equals(_existingPropertyTypeAttr)) {
          return new RoomOpenHelper.ValidationResult(false, "property_type_attr(ru.NorneNia.BabyLife.App.dbModels.PropertyTypeAttr).\n"
                  + " Expected:\n" + _infoPropertyTypeAttr + "\n"
                  + " Found:\n" + _existingPropertyTypeAttr);
        }
        // standards expects both month bounds as INTEGER and both value bounds as REAL, all NOT
        // NULL, plus four single-column indexes.
        final HashMap<String, TableInfo.Column> _columnsStandards = new HashMap<String, TableInfo.Column>(8);
        _columnsStandards.put("standard_id", new TableInfo.Column("standard_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStandards.put("month_start", new TableInfo.Column("month_start", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStandards.put("month_end", new TableInfo.Column("month_end", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStandards.put("type_id", new TableInfo.Column("type_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStandards.put("value_type", new TableInfo.Column("value_type", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStandards.put("value_start", new TableInfo.Column("value_start", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStandards.put("value_end", new TableInfo.Column("value_end", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStandards.put("comment", new TableInfo.Column("comment", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysStandards = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesStandards = new HashSet<TableInfo.Index>(4);
        _indicesStandards.add(new TableInfo.Index("index_standards_month_start", false, Arrays.asList("month_start")));
        _indicesStandards.add(new TableInfo.Index("index_standards_type_id", false, Arrays.asList("type_id")));
        _indicesStandards.add(new TableInfo.Index("index_standards_value_start", false, Arrays.asList("value_start")));
        _indicesStandards.add(new TableInfo.Index("index_standards_value_type", false, Arrays.asList("value_type")));
        final TableInfo _infoStandards = new TableInfo("standards", _columnsStandards, _foreignKeysStandards, _indicesStandards);
        final TableInfo _existingStandards = TableInfo.read(_db, "standards");
        if (!_infoStandards.equals(_existingStandards)) {
          return new RoomOpenHelper.ValidationResult(false, "standards(ru.NorneNia.BabyLife.App.dbModels.Standards).\n"
                  + " Expected:\n" + _infoStandards + "\n"
                  + " Found:\n" + _existingStandards);
        }
        final HashMap<String, TableInfo.Column> _columnsPropertyTypesLink = new HashMap<String, TableInfo.Column>(3);
        _columnsPropertyTypesLink.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPropertyTypesLink.put("main_prop_id", new TableInfo.Column("main_prop_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPropertyTypesLink.put("child_prop_id", new TableInfo.Column("child_prop_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPropertyTypesLink = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPropertyTypesLink = new HashSet<TableInfo.Index>(2);
        _indicesPropertyTypesLink.add(new TableInfo.Index("index_property_types_link_main_prop_id", false, Arrays.asList("main_prop_id")));
        _indicesPropertyTypesLink.add(new TableInfo.Index("index_property_types_link_child_prop_id", false, Arrays.asList("child_prop_id")));
        final TableInfo _infoPropertyTypesLink = new TableInfo("property_types_link", _columnsPropertyTypesLink, _foreignKeysPropertyTypesLink, _indicesPropertyTypesLink);
        final TableInfo _existingPropertyTypesLink = TableInfo.read(_db, "property_types_link");
        if (!_infoPropertyTypesLink.equals(_existingPropertyTypesLink)) {
          return new RoomOpenHelper.ValidationResult(false, "property_types_link(ru.NorneNia.BabyLife.App.dbModels.PropertyTypeLink).\n"
                  + " Expected:\n" + _infoPropertyTypesLink + "\n"
                  + " Found:\n" + _existingPropertyTypesLink);
        }
        final HashMap<String, TableInfo.Column> _columnsEventPropAttr = new HashMap<String, TableInfo.Column>(6);
        _columnsEventPropAttr.put("event_attr_id", new TableInfo.Column("event_attr_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEventPropAttr.put("event_id", new TableInfo.Column("event_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEventPropAttr.put("attr_date", new TableInfo.Column("attr_date", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEventPropAttr.put("prop_id", new TableInfo.Column("prop_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEventPropAttr.put("value_str", new TableInfo.Column("value_str", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // Expected as REAL with the not-null flag true, in step with the event_prop_attr CREATE
        // statement.
        _columnsEventPropAttr.put("value_int", new TableInfo.Column("value_int", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysEventPropAttr = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesEventPropAttr = new HashSet<TableInfo.Index>(2);
        _indicesEventPropAttr.add(new TableInfo.Index("index_event_prop_attr_event_id", false, Arrays.asList("event_id")));
        _indicesEventPropAttr.add(new TableInfo.Index("index_event_prop_attr_prop_id", false, Arrays.asList("prop_id")));
        final TableInfo _infoEventPropAttr = new TableInfo("event_prop_attr", _columnsEventPropAttr, _foreignKeysEventPropAttr, _indicesEventPropAttr);
        final TableInfo _existingEventPropAttr = TableInfo.read(_db, "event_prop_attr");
        if (!_infoEventPropAttr.equals(_existingEventPropAttr)) {
          return new RoomOpenHelper.ValidationResult(false, "event_prop_attr(ru.NorneNia.BabyLife.App.dbModels.EventPropAttr).\n"
                  + " Expected:\n" + _infoEventPropAttr + "\n"
                  + " Found:\n" + _existingEventPropAttr);
        }
        final HashMap<String, TableInfo.Column> _columnsAlarms = new HashMap<String, TableInfo.Column>(6);
        _columnsAlarms.put("alarm_id", new TableInfo.Column("alarm_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAlarms.put("event_id", new TableInfo.Column("event_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAlarms.put("alarm_type", new TableInfo.Column("alarm_type", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAlarms.put("alarm_date", new TableInfo.Column("alarm_date", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // alarm_show_date is expected nullable, the only such column in alarms.
        _columnsAlarms.put("alarm_show_date", new TableInfo.Column("alarm_show_date", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAlarms.put("alarm_notif", new TableInfo.Column("alarm_notif", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAlarms = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAlarms = new HashSet<TableInfo.Index>(3);
        // The expected set includes index_alarms_alarm_id, so removing that CREATE INDEX statement
        // without removing this entry makes validation fail.
        _indicesAlarms.add(new TableInfo.Index("index_alarms_alarm_id", false, Arrays.asList("alarm_id")));
        _indicesAlarms.add(new TableInfo.Index("index_alarms_event_id", false, Arrays.asList("event_id")));
        _indicesAlarms.add(new TableInfo.Index("index_alarms_alarm_notif", false, Arrays.asList("alarm_notif")));
        final TableInfo _infoAlarms = new TableInfo("alarms", _columnsAlarms, _foreignKeysAlarms, _indicesAlarms);
        final TableInfo _existingAlarms = TableInfo.read(_db, "alarms");
        if (!_infoAlarms.equals(_existingAlarms)) {
          return new RoomOpenHelper.ValidationResult(false, "alarms(ru.NorneNia.BabyLife.App.dbModels.Alarm).\n"
                  + " Expected:\n" + _infoAlarms + "\n"
                  + " Found:\n" + _existingAlarms);
        }
        // Reached only when all eleven tables matched.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "45aba07dc5cca1b492826d1c237d9f6c", "617697317c4438532478343adc530a4d");
    // The SQLite helper is configured with the app context, the database name from Room's
    // configuration and the callback built above. The factory held in configuration then decides
    // which SQLite implementation backs the helper.
    final SupportSQLiteOpenHelper.Configuration.Builder _sqliteConfigBuilder = SupportSQLiteOpenHelper.Configuration.builder(configuration.context);
    _sqliteConfigBuilder.name(configuration.name);
    _sqliteConfigBuilder.callback(_openCallback);
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = _sqliteConfigBuilder.build();
    return configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
  }

  /**
   * The tracker can report changes only for the tables listed here. Both maps are empty because no
   * table has a full-text shadow table and no views are defined. A table added to createAllTables
   * but left out of this list would be unknown to the tracker.
   */
  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "kids","kid_properties","property_types","errors","settings","kid_all_events","property_type_attr","standards","property_types_link","event_prop_attr","alarms");
  }

  /**
   * Empties every app table in one transaction, then flushes the write-ahead log and reclaims disk
   * space. room_master_table is not touched, so the stored identity hash survives.
   */
  @Override
  public void clearAllTables() {
    // Unless main-thread queries were allowed when the database was built, this throws on the main
    // thread, because the deletes, the checkpoint and VACUUM block on disk I/O.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All deletes share one transaction. If any of them throws, setTransactionSuccessful is
      // skipped and endTransaction rolls every table back, so the database is not left half
      // cleared.
      super.beginTransaction();
      // DELETE removes rows but leaves each AUTOINCREMENT counter in sqlite_sequence. Ids issued
      // after clearing therefore continue above the old highest id; for example, if kids last used
      // id 7, the next inserted kid gets 8 or more, not 1.
      _db.execSQL("DELETE FROM `kids`");
      _db.execSQL("DELETE FROM `kid_properties`");
      _db.execSQL("DELETE FROM `property_types`");
      _db.execSQL("DELETE FROM `errors`");
      _db.execSQL("DELETE FROM `settings`");
      _db.execSQL("DELETE FROM `kid_all_events`");
      _db.execSQL("DELETE FROM `property_type_attr`");
      _db.execSQL("DELETE FROM `standards`");
      _db.execSQL("DELETE FROM `property_types_link`");
      _db.execSQL("DELETE FROM `event_prop_attr`");
      _db.execSQL("DELETE FROM `alarms`");
      super.setTransactionSuccessful();
    } finally {
      // Runs in finally, so a failed delete still ends the transaction. The checkpoint and VACUUM
      // below also run in that case before the exception propagates.
      super.endTransaction();
      // A FULL checkpoint copies write-ahead-log pages into the main file, so the VACUUM below
      // works on the cleared data. The cursor is closed at once because only the side effect is
      // wanted.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite refuses VACUUM inside a transaction, so it is skipped when an outer transaction is
      // still open on this connection.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  /**
   * Returns the AlarmDao, built as AlarmDaoImpl on first use. The first null check avoids locking
   * once the field is set. The second check, made while holding the lock on this, stops two
   * threads that both saw null from building two instances.
   */
  @Override
  public AlarmDao getKidEventDao() {
    if (_alarmDao != null) {
      return _alarmDao;
    } else {
      synchronized(this) {
        if(_alarmDao == null) {
          // The DAO receives this database, so it works through the same open helper and
          // invalidation tracker as every other DAO here.
          _alarmDao = new AlarmDaoImpl(this);
        }
        return _alarmDao;
      }
    }
  }

  /**
   * Returns the ErrorDao backed by ErrorDaoImpl, built once with the same double-checked locking.
   */
  @Override
  public ErrorDao getKidAllEventDao() {
    if (_errorDao != null) {
      return _errorDao;
    } else {
      synchronized(this) {
        if(_errorDao == null) {
          _errorDao = new ErrorDaoImpl(this);
        }
        return _errorDao;
      }
    }
  }

  /**
   * Returns the EventDao backed by EventPropAttrDaoImpl, cached in _eventPropAttrDao.
   */
  @Override
  public EventDao getPropertyTypeDao() {
    if (_eventPropAttrDao != null) {
      return _eventPropAttrDao;
    } else {
      synchronized(this) {
        if(_eventPropAttrDao == null) {
          _eventPropAttrDao = new EventPropAttrDaoImpl(this);
        }
        return _eventPropAttrDao;
      }
    }
  }

  /**
   * Returns the KidDao backed by KidDaoImpl, cached in _kidDao.
   */
  @Override
  public KidDao getPropertyTypeAttrDao() {
    if (_kidDao != null) {
      return _kidDao;
    } else {
      synchronized(this) {
        if(_kidDao == null) {
          _kidDao = new KidDaoImpl(this);
        }
        return _kidDao;
      }
    }
  }

  /**
   * Returns the EventDao2 backed by KidEventDaoImpl, cached in _kidEventDao.
   */
  @Override
  public EventDao2 getSettingDao() {
    if (_kidEventDao != null) {
      return _kidEventDao;
    } else {
      synchronized(this) {
        if(_kidEventDao == null) {
          _kidEventDao = new KidEventDaoImpl(this);
        }
        return _kidEventDao;
      }
    }
  }

  /**
   * Returns the NoteDao backed by KidPropertyDaoImpl, cached in _kidPropertyDao.
   */
  @Override
  public NoteDao getStandardDao() {
    if (_kidPropertyDao != null) {
      return _kidPropertyDao;
    } else {
      synchronized(this) {
        if(_kidPropertyDao == null) {
          _kidPropertyDao = new KidPropertyDaoImpl(this);
        }
        return _kidPropertyDao;
      }
    }
  }

  /**
   * Returns the PropertyTypeAttrDao backed by PropertyTypeAttrDaoImpl, cached in
   * _propertyTypeAttrDao.
   */
  @Override
  public PropertyTypeAttrDao getAlarmDao() {
    if (_propertyTypeAttrDao != null) {
      return _propertyTypeAttrDao;
    } else {
      synchronized(this) {
        if(_propertyTypeAttrDao == null) {
          _propertyTypeAttrDao = new PropertyTypeAttrDaoImpl(this);
        }
        return _propertyTypeAttrDao;
      }
    }
  }

  /**
   * Returns the PropertyTypeDao backed by PropertyTypeDaoImpl, cached in _propertyTypeDao.
   */
  @Override
  public PropertyTypeDao getPropertyTypeLinkDao() {
    if (_propertyTypeDao != null) {
      return _propertyTypeDao;
    } else {
      synchronized(this) {
        if(_propertyTypeDao == null) {
          _propertyTypeDao = new PropertyTypeDaoImpl(this);
        }
        return _propertyTypeDao;
      }
    }
  }

  /**
   * Returns the PropertyLinkDao backed by PropertyLinkDaoImpl, cached in _propertyTypeLinkDao.
   */
  @Override
  public PropertyLinkDao getEventPropAttrDao() {
    if (_propertyTypeLinkDao != null) {
      return _propertyTypeLinkDao;
    } else {
      synchronized(this) {
        if(_propertyTypeLinkDao == null) {
          _propertyTypeLinkDao = new PropertyLinkDaoImpl(this);
        }
        return _propertyTypeLinkDao;
      }
    }
  }

  /**
   * Returns the SettingsDao backed by SettingsDaoImpl, cached in _settingDao.
   */
  @Override
  public SettingsDao getKidSleepDao() {
    if (_settingDao != null) {
      return _settingDao;
    } else {
      synchronized(this) {
        if(_settingDao == null) {
          _settingDao = new SettingsDaoImpl(this);
        }
        return _settingDao;
      }
    }
  }

  /**
   * Returns the StandardDao backed by StandardDaoImpl, cached in _standardDao. Like every getter
   * here, repeated calls return the same instance for the life of this database object.
   */
  @Override
  public StandardDao getEventDao() {
    if (_standardDao != null) {
      return _standardDao;
    } else {
      synchronized(this) {
        if(_standardDao == null) {
          _standardDao = new StandardDaoImpl(this);
        }
        return _standardDao;
      }
    }
  }
}

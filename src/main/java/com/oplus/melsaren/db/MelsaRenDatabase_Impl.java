/*
 * Implements MelsaRenDatabase on top of Room for five tables: sent_entity, tar_entity,
 * un_tar_entity, UpdatePath and RestoreAppInfo. createOpenHelper wires SQLite lifecycle events
 * through a RoomOpenHelper delegate. That delegate creates the schema on a fresh database, checks
 * every table against the expected layout on later opens, and in onOpen stores the database and
 * starts invalidation tracking before user callbacks run. Each DAO is built lazily, once, on first
 * request and shares this database object. clearAllTables empties the same five tables that the
 * invalidation tracker watches.
 */
package com.oplus.melsaren.db;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.database.RestoreAppInfoDao;
import app.database.RestoreAppInfoDaoImpl;
import app.database.SentEntityDao;
import app.database.SentEntityDaoImpl;
import app.database.TarEntityDao;
import app.database.TarEntityDaoImpl;
import app.database.UnTarEntityDao;
import app.database.UnTarEntityDaoImpl;
import app.database.UpdatePathDao;
import app.database.UpdatePathDaoImpl;

/**
 * Each public DAO getter returns one shared instance per DAO type for the life of this database
 * object.
 */
public final class MelsaRenDatabase_Impl extends MelsaRenDatabase {
  /**
   * Each DAO field starts null and is set once by its getter; volatile lets a thread that reads
   * the field without the lock see a fully constructed DAO.
   */
  public volatile SentEntityDao sentEntityDao;

  public volatile UnTarEntityDao unTarFileDao;

  public volatile TarEntityDao tarEntityDao;

  public volatile UpdatePathDao updatePathDao;

  public volatile RestoreAppInfoDao restoreAppInfoDao;

  @Override
  public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The Delegate argument 2 is the schema version handed to the open helper. The two trailing
    // strings are the identity hashes the helper accepts when it compares them with the hash
    // stored in room_master_table, and the first equals the value written by createAllTables.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(2) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // IF NOT EXISTS lets these statements run on a database that already has the tables
        // without failing. Each table has a primary key, so a given key value can occupy only one
        // row.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `sent_entity` (`file_path` TEXT NOT NULL, `file_size` INTEGER NOT NULL, `file_type` TEXT NOT NULL, PRIMARY KEY(`file_path`))");
        // This index is part of the expected schema; onValidateSchema lists it too, and dropping
        // or renaming it on one side only makes validation fail.
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_sent_entity_file_path` ON `sent_entity` (`file_path`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `tar_entity` (`file_path` TEXT NOT NULL, `file_size` INTEGER NOT NULL, `tar_file_name` TEXT NOT NULL, `tar_file_type` INTEGER NOT NULL, PRIMARY KEY(`file_path`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `un_tar_entity` (`real_file_path` TEXT NOT NULL, `tar_file_extra` TEXT NOT NULL, `file_size` INTEGER NOT NULL, PRIMARY KEY(`real_file_path`))");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_un_tar_entity_real_file_path` ON `un_tar_entity` (`real_file_path`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `UpdatePath` (`file_path` TEXT NOT NULL, `package_name` TEXT, `user_id` INTEGER NOT NULL, `mode` INTEGER NOT NULL, `gid` INTEGER NOT NULL, PRIMARY KEY(`file_path`))");
        // The composite key allows the same package once per user, e.g. rows (p, 0) and (p, 10)
        // can coexist but a second (p, 0) cannot.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `RestoreAppInfo` (`package_name` TEXT NOT NULL, `user_id` INTEGER NOT NULL, PRIMARY KEY(`package_name`, `user_id`))");
        // room_master_table keeps the identity hash the helper reads on later opens to detect a
        // schema that differs from this code; INSERT OR REPLACE leaves a single row for that id
        // however often it runs.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'bb67d737f196fc657ecba6551b38004c')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Only the five entity tables are dropped; room_master_table stays, and its row is
        // rewritten when createAllTables runs again.
        _db.execSQL("DROP TABLE IF EXISTS `sent_entity`");
        _db.execSQL("DROP TABLE IF EXISTS `tar_entity`");
        _db.execSQL("DROP TABLE IF EXISTS `un_tar_entity`");
        _db.execSQL("DROP TABLE IF EXISTS `UpdatePath`");
        _db.execSQL("DROP TABLE IF EXISTS `RestoreAppInfo`");
        // mCallbacks belongs to the RoomDatabase base and is null when no callbacks were
        // registered, hence the check; each callback is told the stored data was discarded.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        // Callbacks are notified after createAllTables has built the tables, so they can insert
        // seed rows.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The database is stored and invalidation tracking set up before callbacks run, so code in
        // a callback's onOpen can query and have its writes observed.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Sync triggers are removed before migrations run so they cannot fire against tables a
        // migration is changing.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      // No work is needed after migrations for these tables.
      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Builds the expected description of each table in the same form TableInfo.read produces:
        // name, type, notNull, primary key position, default value and source. Position 1 marks
        // the single key column and 0 a non-key column.
        final HashMap<String, TableInfo.Column> _columnsSentEntity = new HashMap<String, TableInfo.Column>(3);
        _columnsSentEntity.put("file_path", new TableInfo.Column("file_path", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSentEntity.put("file_size", new TableInfo.Column("file_size", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSentEntity.put("file_type", new TableInfo.Column("file_type", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSentEntity = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSentEntity = new HashSet<TableInfo.Index>(1);
        _indicesSentEntity.add(new TableInfo.Index("index_sent_entity_file_path", false, Arrays.asList("file_path"), Arrays.asList("ASC")));
        final TableInfo _infoSentEntity = new TableInfo("sent_entity", _columnsSentEntity, _foreignKeysSentEntity, _indicesSentEntity);
        final TableInfo _existingSentEntity = TableInfo.read(_db, "sent_entity");
        // The first mismatching table ends validation with both descriptions in the message;
        // tables after it are not checked.
        if (!_infoSentEntity.equals(_existingSentEntity)) {
          return new RoomOpenHelper.ValidationResult(false, "sent_entity(com.oplus.melsaren.db.SentEntity).\n"
                  + " Expected:\n" + _infoSentEntity + "\n"
                  + " Found:\n" + _existingSentEntity);
        }
        // tar_entity has no extra index, so its expected index set is empty, matching
        // createAllTables.
        final HashMap<String, TableInfo.Column> _columnsTarEntity = new HashMap<String, TableInfo.Column>(4);
        _columnsTarEntity.put("file_path", new TableInfo.Column("file_path", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTarEntity.put("file_size", new TableInfo.Column("file_size", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTarEntity.put("tar_file_name", new TableInfo.Column("tar_file_name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTarEntity.put("tar_file_type", new TableInfo.Column("tar_file_type", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTarEntity = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTarEntity = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTarEntity = new TableInfo("tar_entity", _columnsTarEntity, _foreignKeysTarEntity, _indicesTarEntity);
        final TableInfo _existingTarEntity = TableInfo.read(_db, "tar_entity");
        if (!_infoTarEntity.equals(_existingTarEntity)) {
          return new RoomOpenHelper.ValidationResult(false, "tar_entity(com.oplus.melsaren.db.TarFileEntity).\n"
                  + " Expected:\n" + _infoTarEntity + "\n"
                  + " Found:\n" + _existingTarEntity);
        }
        // un_tar_entity is keyed on real_file_path and also carries a separate index on that
        // column.
        final HashMap<String, TableInfo.Column> _columnsUnTarEntity = new HashMap<String, TableInfo.Column>(3);
        _columnsUnTarEntity.put("real_file_path", new TableInfo.Column("real_file_path", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUnTarEntity.put("tar_file_extra", new TableInfo.Column("tar_file_extra", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUnTarEntity.put("file_size", new TableInfo.Column("file_size", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysUnTarEntity = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesUnTarEntity = new HashSet<TableInfo.Index>(1);
        _indicesUnTarEntity.add(new TableInfo.Index("index_un_tar_entity_real_file_path", false, Arrays.asList("real_file_path"), Arrays.asList("ASC")));
        final TableInfo _infoUnTarEntity = new TableInfo("un_tar_entity", _columnsUnTarEntity, _foreignKeysUnTarEntity, _indicesUnTarEntity);
        final TableInfo _existingUnTarEntity = TableInfo.read(_db, "un_tar_entity");
        if (!_infoUnTarEntity.equals(_existingUnTarEntity)) {
          return new RoomOpenHelper.ValidationResult(false, "un_tar_entity(com.oplus.melsaren.db.UnTarFileEntity).\n"
                  + " Expected:\n" + _infoUnTarEntity + "\n"
                  + " Found:\n" + _existingUnTarEntity);
        }
        final HashMap<String, TableInfo.Column> _columnsUpdatePath = new HashMap<String, TableInfo.Column>(5);
        _columnsUpdatePath.put("file_path", new TableInfo.Column("file_path", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        // package_name is the only nullable column in the schema (notNull false), matching the
        // missing NOT NULL in createAllTables; changing either side alone breaks validation.
        _columnsUpdatePath.put("package_name", new TableInfo.Column("package_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUpdatePath.put("user_id", new TableInfo.Column("user_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUpdatePath.put("mode", new TableInfo.Column("mode", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUpdatePath.put("gid", new TableInfo.Column("gid", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysUpdatePath = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesUpdatePath = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoUpdatePath = new TableInfo("UpdatePath", _columnsUpdatePath, _foreignKeysUpdatePath, _indicesUpdatePath);
        final TableInfo _existingUpdatePath = TableInfo.read(_db, "UpdatePath");
        if (!_infoUpdatePath.equals(_existingUpdatePath)) {
          return new RoomOpenHelper.ValidationResult(false, "UpdatePath(com.oplus.melsaren.db.UpdatePath).\n"
                  + " Expected:\n" + _infoUpdatePath + "\n"
                  + " Found:\n" + _existingUpdatePath);
        }
        final HashMap<String, TableInfo.Column> _columnsRestoreAppInfo = new HashMap<String, TableInfo.Column>(2);
        _columnsRestoreAppInfo.put("package_name", new TableInfo.Column("package_name", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        // Key positions 1 and 2 record the composite key order, package_name then user_id, as in
        // PRIMARY KEY(`package_name`, `user_id`).
        _columnsRestoreAppInfo.put("user_id", new TableInfo.Column("user_id", "INTEGER", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysRestoreAppInfo = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesRestoreAppInfo = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoRestoreAppInfo = new TableInfo("RestoreAppInfo", _columnsRestoreAppInfo, _foreignKeysRestoreAppInfo, _indicesRestoreAppInfo);
        final TableInfo _existingRestoreAppInfo = TableInfo.read(_db, "RestoreAppInfo");
        if (!_infoRestoreAppInfo.equals(_existingRestoreAppInfo)) {
          return new RoomOpenHelper.ValidationResult(false, "RestoreAppInfo(com.oplus.melsaren.db.RestoreAppInfo).\n"
                  + " Expected:\n" + _infoRestoreAppInfo + "\n"
                  + " Found:\n" + _existingRestoreAppInfo);
        }
        // Reached only when all five tables matched their expected descriptions, so the open can
        // continue.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "bb67d737f196fc657ecba6551b38004c", "3b7df2bf2dbeb0eb98bd54a4f2f6ddeb");
    // The helper takes the context and file name from the Room configuration and uses the
    // RoomOpenHelper as its callback, so every create, upgrade and open event reaches the delegate
    // above.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The factory comes from the configuration, so the SQLite implementation behind the helper is
    // chosen there.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public InvalidationTracker createInvalidationTracker() {
    // With no FTS shadow tables or views, both maps stay empty. The five names given are the
    // tables whose changes notify observers.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "sent_entity","tar_entity","un_tar_entity","UpdatePath","RestoreAppInfo");
  }

  @Override
  public void clearAllTables() {
    // Rejects calls from the main thread, because deleting every row and vacuuming can take a long
    // time.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All five deletes share one transaction, so if one throws, the rollback leaves every table
      // as it was.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `sent_entity`");
      _db.execSQL("DELETE FROM `tar_entity`");
      _db.execSQL("DELETE FROM `un_tar_entity`");
      _db.execSQL("DELETE FROM `UpdatePath`");
      _db.execSQL("DELETE FROM `RestoreAppInfo`");
      super.setTransactionSuccessful();
    } finally {
      // endTransaction runs even when a delete throws. The checkpoint then moves write-ahead log
      // content into the main file before VACUUM rebuilds it. VACUUM is skipped while the
      // connection is still inside an outer transaction, since SQLite refuses to run it there.
      super.endTransaction();
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    // Maps each DAO interface to the type converter classes its implementation declares, so
    // converters missing from the configuration can be detected when the database is set up.
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(SentEntityDao.class, SentEntityDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(UnTarEntityDao.class, UnTarEntityDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(TarEntityDao.class, TarEntityDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(UpdatePathDao.class, UpdatePathDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(RestoreAppInfoDao.class, RestoreAppInfoDaoImpl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    // No automatic migration needs a spec instance, so the set is empty.
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  public List<Migration> getAutoMigrations(
      @NonNull Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecsMap) {
    // No automatic migrations exist, so moving from an older schema version depends on migrations
    // or fallback behaviour set in the configuration.
    return Arrays.asList();
  }

  @Override
  public SentEntityDao getSentEntityDao() {
    // Double-checked locking: the lock-free read covers every call after the first. The re-check
    // inside the lock makes two racing threads build only one SentEntityDaoImpl and both return
    // it.
    if (sentEntityDao != null) {
      return sentEntityDao;
    } else {
      synchronized(this) {
        if(sentEntityDao == null) {
          sentEntityDao = new SentEntityDaoImpl(this);
        }
        return sentEntityDao;
      }
    }
  }

  @Override
  public UnTarEntityDao getUnTarEntityDao() {
    // Same lazy pattern; the getter is named for UnTarEntityDao but stores into unTarFileDao.
    if (unTarFileDao != null) {
      return unTarFileDao;
    } else {
      synchronized(this) {
        if(unTarFileDao == null) {
          unTarFileDao = new UnTarEntityDaoImpl(this);
        }
        return unTarFileDao;
      }
    }
  }

  @Override
  public TarEntityDao getTarEntityDao() {
    // Same lazy pattern for the tar_entity DAO, guarded by the same lock on this database.
    if (tarEntityDao != null) {
      return tarEntityDao;
    } else {
      synchronized(this) {
        if(tarEntityDao == null) {
          tarEntityDao = new TarEntityDaoImpl(this);
        }
        return tarEntityDao;
      }
    }
  }

  @Override
  public UpdatePathDao getUpdatePathDao() {
    // Same lazy pattern for the UpdatePath DAO; the DAO receives this database for its queries.
    if (updatePathDao != null) {
      return updatePathDao;
    } else {
      synchronized(this) {
        if(updatePathDao == null) {
          updatePathDao = new UpdatePathDaoImpl(this);
        }
        return updatePathDao;
      }
    }
  }

  @Override
  public RestoreAppInfoDao getRestoreAppInfoDao() {
    // Same lazy pattern for the RestoreAppInfo DAO, whose table is keyed on package and user
    // together.
    if (restoreAppInfoDao != null) {
      return restoreAppInfoDao;
    } else {
      synchronized(this) {
        if(restoreAppInfoDao == null) {
          restoreAppInfoDao = new RestoreAppInfoDaoImpl(this);
        }
        return restoreAppInfoDao;
      }
    }
  }
}

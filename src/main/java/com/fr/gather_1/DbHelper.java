/*
 * ORMLite open helper for gather.db at schema version 6. A fresh install goes through onCreate,
 * which creates all eight entity tables directly. An existing database goes through onUpgrade,
 * which applies each step whose threshold is above oldVersion, in ascending order, so a version-2
 * database runs the steps for 3, 4, 5 and 6. Some steps also update user preferences. Any
 * SQLException is logged and rethrown as a RuntimeException, which aborts the open.
 */
package com.fr.gather_1;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.fr.gather_1.comm.entity.Authority;
import com.fr.gather_1.comm.entity.Config;
import com.fr.gather_1.comm.entity.Customer;
import com.fr.gather_1.comm.entity.CustomerRecord;
import com.fr.gather_1.comm.entity.Dictionary;
import com.fr.gather_1.comm.entity.Gather;
import com.fr.gather_1.comm.entity.Record;
import com.fr.gather_1.comm.entity.RecordConfig;
import com.fr.gather_1.util.Logger;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

/**
 * DB创建
 */
public class DbHelper extends OrmLiteSqliteOpenHelper {

	public static final String DB_NAME = "gather.db";
	/**
	 * Raising this number requires a matching oldVersion < N block in onUpgrade. onCreate must
	 * also produce the same final schema that the upgrade chain reaches.
	 */
	public static final int DB_VERSION = 6;

	public DbHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase database, ConnectionSource source) {
		Logger.info("DbHelper onCreate");
		try {
			// Creates the tables from the current entity definitions, so a fresh install never
			// runs any of the upgrade steps.
			TableUtils.createTable(source, Config.class);
			TableUtils.createTable(source, Dictionary.class);
			TableUtils.createTable(source, Record.class);
			TableUtils.createTable(source, RecordConfig.class);
			TableUtils.createTable(source, Gather.class);
			TableUtils.createTable(source, Customer.class);
			TableUtils.createTable(source, CustomerRecord.class);
			TableUtils.createTable(source, Authority.class);
		} catch (SQLException e) {
			Logger.error("DbHelper onCreate error", e);
			throw new RuntimeException(e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, ConnectionSource source,
	                      int oldVersion, int newVersion) {
		Logger.info("DbHelper onUpgrade oldVersion: " + oldVersion + ", newVersion: " + newVersion);
		try {
			// Reaches preferences through the MyApplication singleton, so this only works once
			// MyApplication.onCreate has set its instance.
			UserPrefs prefs = MyApplication.getInstance().getUserPrefs();
			// The blocks are independent ifs, not else-ifs, so an old database falls through every
			// later step. For example, oldVersion 3 runs the 4, 5 and 6 steps.
			if (oldVersion < 3) {
				// 客群基本信息
				RuntimeExceptionDao<Gather, Integer> gatherDao = getRuntimeExceptionDao(Gather.class);
				gatherDao.executeRaw("ALTER TABLE gather ADD COLUMN bizReturnReason VARCHAR");
				gatherDao.executeRaw("ALTER TABLE gather ADD COLUMN basicReturnReason VARCHAR");
				gatherDao.executeRaw("ALTER TABLE gather ADD COLUMN businessSubmitDatetime VARCHAR");
				gatherDao.executeRaw("ALTER TABLE gather ADD COLUMN returnDatetime VARCHAR");
				// 客户基本信息
				RuntimeExceptionDao<Customer, Integer> customerDao = getRuntimeExceptionDao(Customer.class);
				customerDao.executeRaw("ALTER TABLE customer ADD COLUMN createDatetime VARCHAR");
				customerDao.executeRaw("ALTER TABLE customer ADD COLUMN returnReason VARCHAR");

				// Authority is created here only for databases older than version 3, since
				// onCreate already creates it on fresh installs.
				TableUtils.createTable(source, Authority.class);
			}

			if (oldVersion < 4) {
				// 客群基本信息
				RuntimeExceptionDao<Gather, Integer> gatherDao = getRuntimeExceptionDao(Gather.class);
				gatherDao.executeRaw("ALTER TABLE gather ADD COLUMN operatorLoginId VARCHAR");
				// 之前需要补充最后一次登录的操作员信息
				String lastLoginId = prefs.getLastLoginId();
				if (!TextUtils.isEmpty(lastLoginId)) {
					prefs.addSuccessLoginId(lastLoginId);
				}
			}

			if (oldVersion < 5) {
				database.execSQL("ALTER TABLE record ADD COLUMN recordMarking VARCHAR");
				database.execSQL("ALTER TABLE record ADD COLUMN frameType VARCHAR");
				database.execSQL("ALTER TABLE record ADD COLUMN frameAngle INTEGER");
				database.execSQL("ALTER TABLE record ADD COLUMN recordStage VARCHAR");
				database.execSQL("ALTER TABLE record ADD COLUMN sortNo INTEGER");
				// SQLite needs a non-null default to add a NOT NULL column, and the default '10'
				// also fills every existing row.
				database.execSQL("ALTER TABLE recordConfig ADD COLUMN businessStatus VARCHAR NOT NULL DEFAULT '10'");
				database.execSQL("ALTER TABLE gather ADD COLUMN businessType VARCHAR");
				database.execSQL("ALTER TABLE gather ADD COLUMN businessStatus VARCHAR NOT NULL DEFAULT '10'");
				database.execSQL("CREATE INDEX gather_businessStatus_idx ON gather(businessStatus)");

				// 重建customerRecord表，并迁移原有数据
				database.execSQL("DROP INDEX customerRecord_fileId_idx");
				database.execSQL("DROP INDEX customerRecord_recordId_idx");
				database.execSQL("DROP INDEX customerRecord_personId_idx");
				database.execSQL("ALTER TABLE customerRecord RENAME TO tmp_customerRecord");
				TableUtils.createTable(source, CustomerRecord.class);
				// The column list comes from the old table. The new CustomerRecord table must
				// contain each of those columns or the INSERT fails, and any columns that are new
				// take their defaults.
				String tmpColumnList = getColumnList(database, "tmp_customerRecord");
				database.execSQL("INSERT INTO customerRecord(" + tmpColumnList + ") SELECT " + tmpColumnList + " FROM tmp_customerRecord");
				database.execSQL("DROP TABLE tmp_customerRecord");
			}

			if (oldVersion < 6) {
				database.execSQL("DROP INDEX failList_gatherId_idx");
				database.execSQL("DROP TABLE failList");
				database.execSQL("ALTER TABLE customer ADD COLUMN delFlg VARCHAR");
				database.execSQL("ALTER TABLE customer ADD COLUMN chgFlg VARCHAR");
				database.execSQL("ALTER TABLE dictionary ADD COLUMN delFlg VARCHAR");
				// 强制退出重登录
				prefs.setForceLogin(true);
			}

		} catch (SQLException e) {
			Logger.error("DbHelper onUpgrade error", e);
			throw new RuntimeException(e);
		}
	}

	/**
	 * 获取数据表的列定义清单
	 */
	private static String getColumnList(SQLiteDatabase database, String tableName) {
		// WHERE 1 = 0 returns no rows, but the cursor still reports the table's column names.
		Cursor cursor = database.rawQuery("SELECT * FROM " + tableName + " WHERE 1 = 0", null);
		String[] tableColumns = cursor.getColumnNames();
		cursor.close();
		return TextUtils.join(",", tableColumns);
	}
}

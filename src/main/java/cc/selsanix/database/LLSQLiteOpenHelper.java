/*
 * Creates and migrates the app's local SQLite file at schema version 11. onCreate builds every
 * table in its current layout, mostly through small create helpers that onUpgrade also calls.
 * Those helpers use CREATE TABLE IF NOT EXISTS, so on an existing table they change nothing, and
 * the upgrade steps add newer columns through addColumn instead. onUpgrade runs the steps from the
 * stored version upward by switch fall-through, and when a step fails it falls back to
 * dropAllTables, which drops every known table and calls onCreate again. onDowngrade always takes
 * that wipe path.
 */
package cc.selsanix.database;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import timber.log.Timber;

public class LLSQLiteOpenHelper extends SQLiteOpenHelper {

    private static final String TAG = LLSQLiteOpenHelper.class.getSimpleName();
    /**
     * File name the helper opens or creates in the app's database directory.
     */
    private static String DB_NAME = "langlandv2.db";

	public LLSQLiteOpenHelper(Context context) {
		// Schema version 11. Raising it makes the next open call onUpgrade with the stored
		// version; lowering it calls onDowngrade, which wipes everything.
		super(context, DB_NAME, null, 11);
	}

	/**
	 * SQLiteOpenHelper calls this for a file with no stored version, and dropAllTables calls it
	 * after its drops. Any column added here must also get a new upgrade step, or files created at
	 * older versions will lack it.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// _id is an INTEGER PRIMARY KEY, so SQLite assigns it when an insert leaves it out; every
		// row must name its user_id.
		db.execSQL("CREATE TABLE IF NOT EXISTS unlistened_sound_message(_id INTEGER PRIMARY KEY,conversation_type TEXT,peer TEXT,uuid TEXT,listen_status INTEGER,user_id TEXT NOT NULL);");
		// The composite key allows one row per conversation type, peer and user, so a second
		// insert for the same three values conflicts.
		db.execSQL("CREATE TABLE IF NOT EXISTS conversation_attrs(conversation_type TEXT,peer TEXT,draft BLOB,is_block INTEGER,user_id TEXT NOT NULL,is_top INTEGER, PRIMARY KEY(conversation_type, user_id, peer));");
		// UNIQUE (group_id,user_id) stores each group once per user; AUTOINCREMENT keeps _id
		// values from being reused after deletes.
		db.execSQL("CREATE TABLE IF NOT EXISTS _group(" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "group_id INTEGER NOT NULL," +
                "user_id TEXT NOT NULL," +
                "group_name TEXT," +
                "group_intro TEXT," +
                "num INTEGER," +
                "type INTEGER," +
                "type_name TEXT," +
                "request_type INTEGER," +
                "quit_type INTEGER," +
                "is_hot INTEGER," +
                "is_belong_group INTEGER," +
                "share_url TEXT," +
                "icon_original TEXT," +
                "icon_small TEXT," +
                ""+
                "UNIQUE (group_id,user_id)" +
                ");");

		/**
		 * 群成员表
		 */


		db.execSQL("CREATE TABLE IF NOT EXISTS group_member(" +
				"_id INTEGER PRIMARY KEY AUTOINCREMENT," +
				"group_id TEXT NOT NULL," +
				"user_id TEXT NOT NULL," +
				"full_name TEXT," +
				"avatar_small TEXT," +
				"avatar_original TEXT," +
				"role_type TEXT," +
				"role_name TEXT," +
				""+
				"UNIQUE (group_id,user_id)" +
				");");
		// The same tag id may appear under many groups, but only once within a group.
		db.execSQL("CREATE TABLE IF NOT EXISTS group_tag(" +
				"_id INTEGER PRIMARY KEY AUTOINCREMENT," +
				"id INTEGER  NOT NULL," +
				"group_id TEXT NOT NULL," +
				"name TEXT," +
				""+
				"UNIQUE (id,group_id)" +
				");");

        db.execSQL("CREATE TABLE IF NOT EXISTS customer_service(id INTEGER PRIMARY KEY);");
        db.execSQL("CREATE TABLE IF NOT EXISTS tag(tagId INTEGER PRIMARY KEY,id INTEGER,userId TEXT,name TEXT);");
        // The create helpers hold the definitions that onUpgrade also uses, so new and upgraded
        // files get their tables from one source.
        createUsers(db);
        // langs already carries unit_price, teach_status and learn_status here, the three columns
        // upgradeTo11 adds to older files.
        db.execSQL("CREATE TABLE IF NOT EXISTS langs(_id INTEGER PRIMARY KEY,user_id TEXT,language_id TEXT,type TEXT,level TEXT,en_name TEXT,full_name TEXT,unit_price TEXT,teach_status INTEGER,learn_status INTEGER);");
        db.execSQL("CREATE TABLE IF NOT EXISTS user_badge(id INTEGER PRIMARY KEY,user_id TEXT,badge_type INTEGER);");
        createFollowship(db);
        createTopic(db);
        db.execSQL("CREATE TABLE IF NOT EXISTS advertisement(id INTEGER PRIMARY KEY,link_url TEXT,original TEXT,activity_name TEXT,intro TEXT,sort TEXT);");
        db.execSQL("CREATE TABLE IF NOT EXISTS album(id INTEGER PRIMARY KEY,user_id varchar,photo_original varchar);");
        db.execSQL("CREATE TABLE IF NOT EXISTS hide_topic(id INTEGER PRIMARY KEY,user_id varchar,broadcast_id INTEGER);");
        db.execSQL("CREATE TABLE IF NOT EXISTS tag_category(tagid INTEGER PRIMARY KEY,id INTEGER, tag_sort varchar,tag_num INTEGER,got_tag_num INTEGER, user_id TEXT );");
        // order_chat is only created here; step 8 of onUpgrade adds the last four columns when
        // upgrading from any version up to 8.
        db.execSQL("CREATE TABLE IF NOT EXISTS order_chat(id INTEGER PRIMARY KEY,order_sn TEXT,topic_id INTEGER,inviter_user_id INTEGER,buyer_user_id INTEGER,seller_user_id TEXT,chat_time double,currency TEXT,amount INTEGER,main_reason TEXT,other_reason TEXT,finish_status INTEGER,order_status INTEGER,pay_status INTEGER,is_appeal INTEGER,is_voucher INTEGER,start_time TEXT,accept_time TEXT,end_time TEXT,refund_time TEXT,buyer_comment INTEGER,seller_comment INTEGER,created_at TEXT,updated_at TEXT,user_id TEXT," +
                                         "currency_initative TEXT,currency_passive TEXT,amount_initative double,amount_passive double);");
        createTopicLabel(db);
        createTopicChannel(db);
        createUploadFile(db);
        createCourse(db);
        createChannelTopicBridge(db);
        // Same helper upgradeTo11 uses, so friend and order_training match on new and upgraded
        // files.
        createFriendAndOrderTraining(db);
	}

	/**
	 * Called by SQLiteOpenHelper when the stored version is below 11. From version 3, for example,
	 * steps 3 to 11 run in order: friend is dropped, topic gains file_size and file_length, and
	 * followship and the channel tables appear. Step 4 then creates upload_file with all its
	 * columns, so the later oldVersion > 4 guards skip its column additions. Steps run on in this
	 * way until step 11 returns.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Files of version 10 have the schema onCreate made then; they only lack version 11's part.
		if (oldVersion == 10) {
			try {
				upgradeTo11(db);
				// Returning here keeps the switch's own step 10 from running on a version 10 file.
				return;
			} catch (SQLException throwable) {
				Timber.e(throwable, "old version = " + oldVersion);
				// A failed version 10 upgrade leaves every table rebuilt and empty at version 11
				// rather than partly altered.
				dropAllTables(db);
				return;
			}
		}
		// Each step falls through to the next; any failure or unknown version drops and recreates all tables.
		 switch (oldVersion) {
         // Version 1 files lose their users and topic rows: the tables are dropped and recreated
         // in the current layout. A plain DROP TABLE throws on a missing table, hence the
         // tableExists checks.
         case 1: {
                 db.beginTransaction();
                 try {
                     if(tableExists("order_topic",db)){
                     db.execSQL("drop table order_topic");
                     }
                     if(tableExists("topic",db)){
                         db.execSQL("drop table topic");
                     }
                     if(tableExists("users",db)){
                         db.execSQL("drop table users");
                     }
                     if(tableExists("topic_attention_recommand",db)){
                         db.execSQL("drop table topic_attention_recommand");
                     }
                     createUsers(db);
                     createTopic(db);
                     db.setTransactionSuccessful();
                 } catch (SQLException throwable) {
                     // break leaves the switch for the wipe after it; finally still runs, ending
                     // the transaction without setTransactionSuccessful having been called.
                     break;
                 } finally {
                     db.endTransaction();
                 }
             }

         // topic_label is created for starting versions 1 and 2.
         case 2:
             try {
                 createTopicLabel(db);
             } catch (SQLException throwable) {
                 Timber.e(throwable,"old version = "+oldVersion);
                 break;
             }

         case 3: {
             db.beginTransaction();
             try {
                 // friend is dropped without being recreated here; upgradeTo11 in step 11 creates
                 // it again.
                 db.execSQL("DROP TABLE IF EXISTS friend");
                 // Version 1 files got users and topic in the current layout in step 1.
                 if (oldVersion > 1) {
                     // Without the guard, these ALTERs would hit columns that step 1's createTopic
                     // already made, throw, and send the upgrade to the full wipe.
                     addColumn(db,"topic","file_size","long");
                     addColumn(db,"topic","file_length","long");
                 }
                 createFollowship(db);
                 createTopicChannel(db);
                 db.setTransactionSuccessful();
             } catch (SQLException throwable) {
                 Timber.e(throwable,"old version = "+oldVersion);
                 break;
             } finally {
                 db.endTransaction();
             }
         }

         // upload_file is created here with every current column.
         case 4:
             try {
             createUploadFile(db);
             } catch (SQLException throwable) {
                 Timber.e(throwable,"old version = "+oldVersion);
                 break;
             }

         case 5:
             db.beginTransaction();
             try {
                 // Same guard as step 3: users recreated in step 1 already has the three auth
                 // columns.
                 if (oldVersion > 1) {
                     addColumn(db,"users","auth_identity","INTEGER");
                     addColumn(db,"users","auth_name","text");
                     addColumn(db,"users","auth_refresh_time","text");
                 }
                 db.setTransactionSuccessful();
             } catch (Exception e) {
                 break;
             } finally {
                 db.endTransaction();
             }

         // Files at version 6 or 7 both start here. topic_poly is dropped for good, and
         // createTopicChannel changes nothing for files older than 3, whose step 3 already made
         // both channel tables.
         case 6:
         case 7:
             db.beginTransaction();
             try {
                 db.execSQL("DROP TABLE IF EXISTS topic_poly");
                 createTopicChannel(db);
                 // Files older than version 5 got upload_file in the current layout in step 4.
                 if (oldVersion > 4) {
                     addColumn(db,"upload_file","channel_id","text");
                 }

                 db.setTransactionSuccessful();
             } catch (Exception e) {
                 Timber.e(e, "old version = " + oldVersion);
                 break;
             } finally {
                 db.endTransaction();
             }

         case 8:
             db.beginTransaction();
             try {
                 // users and topic get these columns only where step 1 did not already recreate
                 // them.
                 if (oldVersion > 1) {
                     addColumn(db,"users","currency","text");
                     //topic
                     addColumn(db,"topic","file_width","INTEGER");
                     addColumn(db,"topic","file_height","INTEGER");
                     addColumn(db,"topic","currency","text");
                 }

                 //upload_file
                 if (oldVersion > 4) {
                     // upload_file created in step 4 already has these three columns.
                     addColumn(db,"upload_file","file_width","INTEGER");
                     addColumn(db,"upload_file","file_height","INTEGER");
                     addColumn(db,"upload_file","share","text");
                 }

                 //order_chat
                 addColumn(db,"order_chat","currency_initative","TEXT");
                 addColumn(db,"order_chat","currency_passive","TEXT");
                 addColumn(db,"order_chat","amount_initative","double");
                 addColumn(db,"order_chat","amount_passive","double");

                 db.setTransactionSuccessful();
             } catch (Exception e) {
                 Timber.e(e, "old version = " + oldVersion);
                 break;
             } finally {
                 db.endTransaction();
             }
         case 9:
             try {
                 if (oldVersion > 4) {
                     addColumn(db,"upload_file","is_mount","INTEGER");
                 }
                 if (oldVersion > 1) {
                     addColumn(db,"users","perfect_status","TEXT");
                 }
                 // course is created for every starting version up to 9.
                 createCourse(db);
             } catch (SQLException throwable) {
                 break;
             }
         // Within the switch this step is only reached by fall-through from versions 1 to 9, since
         // version 10 returned earlier.
         case 10:
             try {
                 if (oldVersion > 1) {
                     addColumn(db,"users","constellation","INTEGER");
                     addColumn(db,"users","created_at","TEXT");
                 }
                 createChannelTopicBridge(db);
                 // upload_file is dropped and rebuilt in the current layout, so any upgrade from
                 // below 10 discards its rows and makes the upload_file column additions of steps
                 // 6 to 9 moot.
                 db.execSQL("DROP TABLE IF EXISTS upload_file");
                 createUploadFile(db);
             } catch (SQLException throwable) {
                 break;
             }
         case 11:
             try {
                 addColumn(db,"advertisement","sort","INTEGER");
                 // This is the same work the version 10 path does before its return.
                 upgradeTo11(db);
                 // fully upgraded, keep the existing data
                 return;
             } catch (SQLException throwable) {

             }
         }
        // Only step 11's return skips this; reaching it discards all local data, including rows
        // unrelated to the failed step.
        dropAllTables(db);
	}

    /**
     * Version 11: the friend ids of each user, the practice orders, and a language's teaching terms.
     */
    private void upgradeTo11(SQLiteDatabase db) {
        // Used by both the version 10 path and step 11. The langs ALTERs throw if langs already
        // has those columns, and both callers turn that into a full wipe.
        createFriendAndOrderTraining(db);
        addColumn(db, "langs", "unit_price", "TEXT");
        addColumn(db, "langs", "teach_status", "INTEGER");
        addColumn(db, "langs", "learn_status", "INTEGER");
    }

    /**
     * friend holds each user and friend pair at most once; order_training is keyed by order_sn, so
     * it keeps one row per order.
     */
    private void createFriendAndOrderTraining(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS friend(id INTEGER PRIMARY KEY,user_id TEXT,friend_id TEXT,UNIQUE (user_id,friend_id));");
        db.execSQL("CREATE TABLE IF NOT EXISTS order_training(order_sn TEXT PRIMARY KEY,student_user_id TEXT,teacher_user_id TEXT,amount TEXT,order_status TEXT,pay_status TEXT,created_at TEXT,training_time TEXT,language_id TEXT,finish_status TEXT,originator_user_id TEXT,is_comment TEXT,updated_at TEXT);");
    }

    /**
     * The pair (topic_channel_id, id) is the key, so each pair is stored at most once.
     */
    private void createChannelTopicBridge(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS channel_topic_bridge(topic_channel_id INTEGER ,id INTEGER, PRIMARY KEY(topic_channel_id,id));");
    }

      private void createTopicLabel(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS topic_label(id INTEGER ,topic_id INTEGER,topic_poly_title TEXT, PRIMARY KEY(id,topic_id));");
    }

       private void createTopic(SQLiteDatabase db) {
        // Holds every topic column, including those steps 3 and 8 add to older files; onCreate and
        // step 1 share this definition.
        db.execSQL("CREATE TABLE IF NOT EXISTS topic(id INTEGER PRIMARY KEY,user_id INTEGER,show_type INTEGER,voice_url TEXT,image_url TEXT,cover_url TEXT,video_url TEXT,content TEXT,pay_type INTEGER,chat_time double,amount double,language_id INTEGER,is_recommend INTEGER,created_at TEXT,is_mine INTEGER,time_diff long,is_like INTEGER,relay_num INTEGER,is_relay INTEGER,like_num INTEGER,distance double,data_type INTEGER,order_num INTEGER,reset_type INTEGER,relate_users TEXT,file_size long,file_length long,file_width INTEGER,file_height INTEGER,currency TEXT);");
    }
    
       private void createFollowship(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS followship(_id INTEGER PRIMARY KEY,user_id TEXT,follow_user_id TEXT,followship INTEGER,is_star INTEGER,UNIQUE (user_id,follow_user_id));");
    }
    
       private void createCourse(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS course(id INTEGER PRIMARY KEY,user_id INTEGER,type INTEGER,quantity INTEGER,status INTEGER,is_transfer INTEGER,amount double,title TEXT,currency TEXT,expire_time TEXT,currency_symbol TEXT,cover_small_url TEXT,cover_url TEXT,sale_time TEXT,introduce TEXT);");
    }
    
    /**
     * Keyed by the text column key; besides onCreate, steps 4 and 10 build it, step 10 only after
     * dropping the table.
     */
    private void createUploadFile(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS upload_file(key TEXT PRIMARY KEY," +
        		"language_id TEXT,user_id TEXT,show_type INTEGER, image_url TEXT," +
        		"voice_url TEXT,cover_url TEXT, video_url TEXT, content TEXT, pay_type INTEGER, " +
        		"chat_time double, unit_price double, realImagePath TEXT, " +
        		"realVoicePath TEXT, realVideoPath TEXT, realCoverPath TEXT, " +
        		"upLoadCount INTEGER, duration long, fileSize long, upLoadState INTEGER," +
        		" topicLabels TEXT, channel_id TEXT, file_width INTEGER, file_height INTEGER, share TEXT,is_mount INTEGER);");
    }

    /**
     * Both channel tables share one layout.
     */
    private void createTopicChannel(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS topic_channel(id INTEGER PRIMARY KEY,icon_url TEXT,title TEXT,rise INTEGER,description TEXT,bg_url TEXT);");
        db.execSQL("CREATE TABLE IF NOT EXISTS topic_select_channel(id INTEGER PRIMARY KEY,icon_url TEXT,title TEXT,rise INTEGER,description TEXT,bg_url TEXT);");
    }

    /**
     * One row per user_id. The column list includes everything steps 5, 8, 9 and 10 add to older
     * users tables, so any new users column needs a change here and a new step.
     */
    private void createUsers(SQLiteDatabase db){
        db.execSQL("CREATE TABLE IF NOT EXISTS users(_id INTEGER PRIMARY KEY,user_id TEXT,identity INTEGER,phone TEXT,areacode TEXT,avatar_original TEXT,intro TEXT,voice TEXT,country TEXT,voice_length INTEGER,school TEXT,company TEXT,scholarship TEXT,full_name TEXT,birthday TEXT,gender INTEGER,job TEXT,specialty TEXT,timezone TEXT,online_status INTEGER,sw_user_id TEXT, user_level INTEGER,user_score INTEGER,chat_hours double,eva_num INTEGER,eva_avg_score double,applause_rate INTEGER,is_assistant INTEGER,is_perfect INTEGER,avatar_small TEXT,service_num TEXT, topic_num INTEGER,auth_identity INTEGER,auth_name TEXT,auth_refresh_time TEXT,currency TEXT,perfect_status TEXT,constellation INTEGER,created_at TEXT,UNIQUE (user_id));");
    }

    /**
     * Opening a file whose stored version is above 11 loses all local data.
     */
    @Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		dropAllTables(db);
	}
	
	/**
	 * Also drops order_topic, topic_poly and topic_attention_recommand, which the current schema
	 * no longer creates. Every table onCreate makes is in this list, so after the final onCreate
	 * all come back empty in the current layout.
	 */
	public void dropAllTables(SQLiteDatabase db){
		db.execSQL("DROP TABLE IF EXISTS unlistened_sound_message");
        db.execSQL("DROP TABLE IF EXISTS conversation_attrs");
        db.execSQL("DROP TABLE IF EXISTS _group");

		/**
		 * 群成员表
		 */
		db.execSQL("DROP TABLE IF EXISTS group_member");
		db.execSQL("DROP TABLE IF EXISTS tag");
		db.execSQL("DROP TABLE IF EXISTS group_tag");

		db.execSQL("DROP TABLE IF EXISTS users");
		db.execSQL("DROP TABLE IF EXISTS langs");
		db.execSQL("DROP TABLE IF EXISTS user_badge");
		db.execSQL("DROP TABLE IF EXISTS friend");
		db.execSQL("DROP TABLE IF EXISTS topic");
        db.execSQL("DROP TABLE IF EXISTS order_chat");
        db.execSQL("DROP TABLE IF EXISTS order_topic");
        db.execSQL("DROP TABLE IF EXISTS advertisement");
        db.execSQL("DROP TABLE IF EXISTS customer_service");
        db.execSQL("DROP TABLE IF EXISTS hide_topic");
        db.execSQL("DROP TABLE IF EXISTS topic_label");
        db.execSQL("DROP TABLE IF EXISTS album");
        db.execSQL("DROP TABLE IF EXISTS tag_category");
        db.execSQL("DROP TABLE IF EXISTS topic_poly");
        db.execSQL("DROP TABLE IF EXISTS upload_file");
        db.execSQL("DROP TABLE IF EXISTS topic_channel");
        db.execSQL("DROP TABLE IF EXISTS topic_attention_recommand");
        db.execSQL("DROP TABLE IF EXISTS topic_select_channel");
        db.execSQL("DROP TABLE IF EXISTS followship");
        db.execSQL("DROP TABLE IF EXISTS channel_topic_bridge");
        db.execSQL("DROP TABLE IF EXISTS order_training");
        db.execSQL("DROP TABLE IF EXISTS course");
        onCreate(db);
	}

    /**
     * Builds the SQL by concatenation, so only literal names belong here: (users, currency, text)
     * gives ALTER TABLE users ADD currency text, and SQLite lets the COLUMN keyword be left out.
     * Throws SQLException when the table is missing or already has the column, which the
     * oldVersion guards avoid.
     */
    public  void addColumn(SQLiteDatabase db, String tableName, String columnName, String columnType) {

        db.execSQL("ALTER TABLE " + tableName + " ADD " + columnName + " "
                + columnType);
    }

    /**
     * Looks the name up in sqlite_master after trimming it, so " topic " matches topic; the match
     * is case-sensitive. A null name, no match, or any SQLException gives false.
     */
    public boolean tableExists(String TableName, SQLiteDatabase db)
    {
        boolean result = false;
        if(TableName == null) {
            return false;
        }

        try {
            String sql = "select count(*) as c from sqlite_master where type ='table' and name =? ";
            Cursor cursor = db.rawQuery(sql, new String[]{TableName.trim()});
            if(cursor.moveToNext())
            {
                // count(*) yields one row even with no match, so the count, not moveToNext,
                // decides the result.
                int count = cursor.getInt(0);
                if(count>0)
                {
                    result = true;
                }
            }
            cursor.close();

        } catch (SQLException e) {
        }
        return result;
    }



}

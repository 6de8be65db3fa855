/*
 * Maps ExcpTransModel objects to rows of the SQLite table EXCP_TRANS_MODEL through greenDAO's
 * AbstractDao, keyed by a Long id. Every column is addressed by one shared ordinal. The Properties
 * ordinal, the column's place in CREATE TABLE, the bind index minus one and the cursor offset from
 * the row start all agree, so adding or reordering a column means changing all of them together.
 * Writes go through bindValues, and after an insert updateKeyAfterInsert copies the new row id
 * back into the entity. Reads go through readKey and the two readEntity forms.
 */
package com.rensatia.alicashier.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "EXCP_TRANS_MODEL".
*/
public class ExcpTransModelDao extends AbstractDao<ExcpTransModel, Long> {

    /**
     * Must match the table name written into the SQL of createTable and dropTable, which spell it
     * out rather than read this constant.
     */
    public static final String TABLENAME = "EXCP_TRANS_MODEL";

    /**
     * Properties of entity ExcpTransModel.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Each Property gives ordinal, Java type, field name, primary-key flag and column name;
         * only Id is the primary key, and it is stored in the "_id" column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property TradeFrom = new Property(1, String.class, "tradeFrom", false, "TRADE_FROM");
        public final static Property PaymentBrand = new Property(2, String.class, "paymentBrand", false, "PAYMENT_BRAND");
        public final static Property ClientVer = new Property(3, String.class, "clientVer", false, "CLIENT_VER");
        public final static Property TransType = new Property(4, String.class, "transType", false, "TRANS_TYPE");
        /**
         * ORDER_NUM carries the unique index made in createTable, so at most one row can hold a
         * given non-null order number.
         */
        public final static Property OrderNum = new Property(5, String.class, "orderNum", false, "ORDER_NUM");
        public final static Property OrigOrderNum = new Property(6, String.class, "origOrderNum", false, "ORIG_ORDER_NUM");
        public final static Property IntStoreCode = new Property(7, String.class, "intStoreCode", false, "INT_STORE_CODE");
        public final static Property TermId = new Property(8, String.class, "termId", false, "TERM_ID");
        public final static Property TransTime = new Property(9, String.class, "transTime", false, "TRANS_TIME");
        public final static Property TransResult = new Property(10, String.class, "transResult", false, "TRANS_RESULT");
        public final static Property TransAmt = new Property(11, String.class, "transAmt", false, "TRANS_AMT");
        public final static Property TransCurrency = new Property(12, String.class, "transCurrency", false, "TRANS_CURRENCY");
    };


    /**
     * Builds the DAO without a DaoSession; the overload below also passes the session to
     * AbstractDao.
     */
    public ExcpTransModelDao(DaoConfig config) {
        super(config);
    }
    
    public ExcpTransModelDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // The same guard is applied to both the table and its index, so a repeated call with true
        // leaves an existing schema in place instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Because _id is INTEGER PRIMARY KEY AUTOINCREMENT, an insert that leaves it unbound gets
        // a new id from SQLite. Every other column is nullable TEXT, including the amount and the
        // time, which are stored as strings.
        db.execSQL("CREATE TABLE " + constraint + "\"EXCP_TRANS_MODEL\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"TRADE_FROM\" TEXT," + // 1: tradeFrom
                "\"PAYMENT_BRAND\" TEXT," + // 2: paymentBrand
                "\"CLIENT_VER\" TEXT," + // 3: clientVer
                "\"TRANS_TYPE\" TEXT," + // 4: transType
                "\"ORDER_NUM\" TEXT," + // 5: orderNum
                "\"ORIG_ORDER_NUM\" TEXT," + // 6: origOrderNum
                "\"INT_STORE_CODE\" TEXT," + // 7: intStoreCode
                "\"TERM_ID\" TEXT," + // 8: termId
                "\"TRANS_TIME\" TEXT," + // 9: transTime
                "\"TRANS_RESULT\" TEXT," + // 10: transResult
                "\"TRANS_AMT\" TEXT," + // 11: transAmt
                "\"TRANS_CURRENCY\" TEXT);"); // 12: transCurrency
        // Add Indexes
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_EXCP_TRANS_MODEL_ORDER_NUM ON \"EXCP_TRANS_MODEL\"" +
                " (\"ORDER_NUM\" ASC);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a missing table makes execSQL fail; SQLite removes the
        // unique index together with the table.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"EXCP_TRANS_MODEL\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, ExcpTransModel entity) {
        // The statement may be reused across entities, and null fields are skipped rather than
        // bound, so clearing first is what makes them NULL instead of carrying the previous
        // entity's values.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id is left unbound so SQLite assigns one on insert; updateKeyAfterInsert then
        // stores it back into the entity.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        // Bind positions are 1-based, so each is the Property ordinal plus one: tradeFrom has
        // ordinal 1 and binds at 2, and transCurrency has ordinal 12 and binds at 13.
        String tradeFrom = entity.getTradeFrom();
        if (tradeFrom != null) {
            stmt.bindString(2, tradeFrom);
        }
 
        String paymentBrand = entity.getPaymentBrand();
        if (paymentBrand != null) {
            stmt.bindString(3, paymentBrand);
        }
 
        String clientVer = entity.getClientVer();
        if (clientVer != null) {
            stmt.bindString(4, clientVer);
        }
 
        String transType = entity.getTransType();
        if (transType != null) {
            stmt.bindString(5, transType);
        }
 
        String orderNum = entity.getOrderNum();
        if (orderNum != null) {
            // Binding an order number that an existing row already holds makes an insert fail on
            // the unique ORDER_NUM index.
            stmt.bindString(6, orderNum);
        }
 
        String origOrderNum = entity.getOrigOrderNum();
        if (origOrderNum != null) {
            stmt.bindString(7, origOrderNum);
        }
 
        String intStoreCode = entity.getIntStoreCode();
        if (intStoreCode != null) {
            stmt.bindString(8, intStoreCode);
        }
 
        String termId = entity.getTermId();
        if (termId != null) {
            stmt.bindString(9, termId);
        }
 
        String transTime = entity.getTransTime();
        if (transTime != null) {
            stmt.bindString(10, transTime);
        }
 
        String transResult = entity.getTransResult();
        if (transResult != null) {
            stmt.bindString(11, transResult);
        }
 
        String transAmt = entity.getTransAmt();
        if (transAmt != null) {
            stmt.bindString(12, transAmt);
        }
 
        String transCurrency = entity.getTransCurrency();
        if (transCurrency != null) {
            stmt.bindString(13, transCurrency);
        }
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, ExcpTransModel entity) {
        // Same bindings as the SQLiteStatement overload, but through greenDAO's Database wrapper;
        // the two must change together or the two write paths would fill different columns.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String tradeFrom = entity.getTradeFrom();
        if (tradeFrom != null) {
            stmt.bindString(2, tradeFrom);
        }
 
        String paymentBrand = entity.getPaymentBrand();
        if (paymentBrand != null) {
            stmt.bindString(3, paymentBrand);
        }
 
        String clientVer = entity.getClientVer();
        if (clientVer != null) {
            stmt.bindString(4, clientVer);
        }
 
        String transType = entity.getTransType();
        if (transType != null) {
            stmt.bindString(5, transType);
        }
 
        String orderNum = entity.getOrderNum();
        if (orderNum != null) {
            stmt.bindString(6, orderNum);
        }
 
        String origOrderNum = entity.getOrigOrderNum();
        if (origOrderNum != null) {
            stmt.bindString(7, origOrderNum);
        }
 
        String intStoreCode = entity.getIntStoreCode();
        if (intStoreCode != null) {
            stmt.bindString(8, intStoreCode);
        }
 
        String termId = entity.getTermId();
        if (termId != null) {
            stmt.bindString(9, termId);
        }
 
        String transTime = entity.getTransTime();
        if (transTime != null) {
            stmt.bindString(10, transTime);
        }
 
        String transResult = entity.getTransResult();
        if (transResult != null) {
            stmt.bindString(11, transResult);
        }
 
        String transAmt = entity.getTransAmt();
        if (transAmt != null) {
            stmt.bindString(12, transAmt);
        }
 
        String transCurrency = entity.getTransCurrency();
        if (transCurrency != null) {
            stmt.bindString(13, transCurrency);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's first column sits in the cursor. With offset 0 the id is
        // column 0 and orderNum column 5; with offset 3 they move to 3 and 8.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public ExcpTransModel readEntity(Cursor cursor, int offset) {
        // Each column is checked with isNull first, so a NULL id comes back as null rather than 0.
        // The argument order must match the ExcpTransModel constructor's parameter order.
        ExcpTransModel entity = new ExcpTransModel( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // tradeFrom
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // paymentBrand
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // clientVer
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // transType
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // orderNum
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // origOrderNum
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // intStoreCode
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // termId
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // transTime
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // transResult
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // transAmt
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12) // transCurrency
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, ExcpTransModel entity, int offset) {
        // Overwrites every field of an existing entity in place, setting a field to null where its
        // column is NULL, so nothing from the entity's earlier state survives.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTradeFrom(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setPaymentBrand(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setClientVer(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setTransType(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setOrderNum(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setOrigOrderNum(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setIntStoreCode(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setTermId(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setTransTime(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setTransResult(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setTransAmt(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setTransCurrency(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(ExcpTransModel entity, long rowId) {
        // rowId is the value SQLite returned for the insert; since _id is an INTEGER PRIMARY KEY
        // it equals that row's _id, so the entity and the row agree from here on.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(ExcpTransModel entity) {
        // A null entity yields null rather than an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(ExcpTransModel entity) {
        // Unlike getKey, this expects a non-null entity; it gives false while the id is still
        // null, such as before a first insert.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets AbstractDao run updates against existing rows of this table.
        return true;
    }
    
}

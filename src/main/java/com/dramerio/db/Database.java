/*
 * Wraps a single SQLite file through Cupboard object mapping and exposes static RxJava save,
 * query, count and delete helpers on one shared instance. init must run first. registerTypeAdapter
 * adds Gson converters for custom field types and should run before createTable, because
 * createTable builds the reactive dao from whatever mapper exists at that moment. createTable
 * registers an entity and lets upgradeTables create or extend its table. The save, update, count
 * and loadAll helpers go through the dao, while both delete helpers use the mapper on the writable
 * database directly.
 */
package com.dramerio.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import io.reactivex.Observable;
import io.reactivex.Single;
import nl.nl2312.rxcupboard2.RxCupboard;
import nl.nl2312.rxcupboard2.RxDatabase;
import nl.qbusict.cupboard.Cupboard;
import nl.qbusict.cupboard.CupboardBuilder;

import com.google.gson.Gson;

import java.util.List;

public class Database extends SQLiteOpenHelper {

    /**
     * Only assigned in createTable, so save, update, count and loadAll need at least one
     * createTable call before use.
     */
    private RxDatabase dao;
    private Gson gson = new Gson();
    private Cupboard mapper;

    private static Database instance;
    public static Database getInstance() { return instance; }

    public static void init(Context context) {
        instance = new Database(context);
    }

    private Database(Context context) {
        super(context.getApplicationContext(), "database.db", null, 1);
        ListTypeAdapterFactory listFactory = new ListTypeAdapterFactory(gson);
        // useAnnotations makes Cupboard honour column annotations on entities, and the list
        // factory stores List fields as JSON text columns.
        mapper = new CupboardBuilder().useAnnotations()
                .registerFieldConverterFactory(listFactory)
                .build();

    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        mapper.withDatabase(database).createTables();
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        mapper.withDatabase(database).upgradeTables();
    }

    public static void createTables(List<Class> classes) {
        for (Class c : classes) {
            Database.createTable(c);
        }
    }

    /**
     * Rebuilds the dao on every call so that it wraps the current mapper, including converters
     * added by registerTypeAdapter. upgradeTables then creates the table, or adds columns that are
     * missing.
     */
    public static void createTable(Class clazz) {
        instance.mapper.register(clazz);
        instance.dao = RxCupboard.with(instance.mapper, instance.getWritableDatabase());
        instance.mapper.withDatabase(instance.getWritableDatabase()).upgradeTables();
    }

    public static void registerTypeAdapter(Class clazz) {
        // Builds a new mapper starting from the current one and swaps it in. A dao made by an
        // earlier createTable keeps using the old mapper until createTable runs again.
        CupboardBuilder builder = new CupboardBuilder(instance.mapper);
        builder.registerFieldConverterFactory(new SingleTypeAdapterFactory(instance.gson, clazz));
        instance.mapper = builder.build();
    }

    public static <T> Single<T> save(T object) {
        return getInstance().dao.put(object);
    }

    public static <T> Single<List<T>> saveAll(List<T> objects) {
        // Each save is merged, so the list follows the order in which the saves complete. An empty
        // input yields an empty list, and the first failing save ends the whole result with its
        // error.
        Observable<T> subscription = Observable.empty();

        for (T object : objects) {
            subscription = subscription.mergeWith(save(object).toObservable());
        }

        return subscription.toList();
    }

    @SuppressWarnings("unused")
    public static <T> Single<T> update(T object) {
        // Cupboard's put updates the row with the object's _id
        return getInstance().dao.put(object);
    }

    @SuppressWarnings("unused")
    public static <T> Single<Long> count(Class<T> clazz) {
        return getInstance().dao.count(clazz);
    }

    public static <T> Single<List<T>> loadAll(Class<T> clazz) {
        // A query built with no conditions selects every row of the entity's table, and toList
        // gathers the emitted objects into one list.
        return getInstance().dao.query(getInstance().dao.buildQuery(clazz))
                .toList();
    }

    /** Deletes the entity's row with the given _id; true when there was one. */
    public static boolean delete(Class<?> clazz, long id) {
        return getInstance().mapper.withDatabase(getInstance().getWritableDatabase()).delete(clazz, id);
    }

    /**
     * Deletes every row of the entity's table.
     */
    public static Deletion delete(Class<?> clazz) {
        return new Deletion(clazz);
    }

    public static class Deletion {
        private final Class<?> clazz;

        Deletion(Class<?> clazz) {
            this.clazz = clazz;
        }

        /** Runs the deletion; returns the number of rows deleted. */
        public int execute() {
            // A null selection means no WHERE clause. The rows are deleted when execute runs, not
            // when the Deletion is created.
            return getInstance().mapper.withDatabase(getInstance().getWritableDatabase()).delete(clazz, null);
        }
    }
}

package com.dramerio.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import b.c.g_2;
import b.c.k;

import com.google.gson.Gson;

import java.util.List;

public class Database extends SQLiteOpenHelper {

    private c.a.a.c_2 dao;
    private Gson gson = new Gson();
    private c.b.a.b_2 mapper;

    private static Database instance;
    /**
     * Null until init() runs; every static helper below dereferences it.
     */
    public static Database getInstance() { return instance; }

    public static void init(Context context) {
        instance = new Database(context);
    }

    private Database(Context context) {
        // The application context keeps a long-lived helper from holding an Activity alive.
        super(context.getApplicationContext(), "database.db", null, 1);
        ListTypeAdapterFactory listFactory = new ListTypeAdapterFactory(gson);
        mapper = new c.b.a.c_2().a()
                .a(listFactory)
                .b();

    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        mapper.a(database).a();
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        mapper.a(database).b();
    }

    public static void createTables(List<Class> classes) {
        for (Class c : classes) {
            Database.createTable(c);
        }
    }

    public static void createTable(Class clazz) {
        instance.mapper.a(clazz);
        // The dao is rebuilt only here, so type adapters registered later reach it only after
        // another createTable call.
        instance.dao = c.a.a.b_2.a(instance.mapper, instance.getWritableDatabase());
        instance.mapper.a(instance.getWritableDatabase()).b();
    }

    public static void registerTypeAdapter(Class clazz) {
        // Copies from the current mapper and swaps in the result, so register adapters before
        // createTable.
        c.b.a.c_2 builder = new c.b.a.c_2(instance.mapper);
        builder.a(new SingleTypeAdapterFactory(instance.gson, clazz));
        instance.mapper = builder.b();
    }

    /**
     * Requires init() and at least one createTable call; before that dao is null.
     */
    public static <T> k<T> save(T object) {
        return getInstance().dao.b(object);
    }

    public static <T> k<List<T>> saveAll(List<T> objects) {
        g_2 subscription = g_2.b();

        for (T object : objects) {
            subscription = subscription.a(save(object).b());
        }

        return subscription.f();
    }

    @SuppressWarnings("unused")
    public static <T> k<T> update(T object) {
        return getInstance().dao.d(object);
    }

    @SuppressWarnings("unused")
    public static <T> k<Long> count(Class<T> clazz) {
        return getInstance().dao.a(clazz);
    }

    public static <T> k<List<T>> loadAll(Class<T> clazz) {
        return getInstance().dao.a(getInstance().dao.b(clazz))
                .f();
    }
}

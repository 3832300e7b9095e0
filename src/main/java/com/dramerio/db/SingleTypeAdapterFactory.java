package com.dramerio.db;

import android.content.ContentValues;
import android.database.Cursor;

import c.b.a.b.d_2;

import com.google.gson.Gson;

import java.lang.reflect.Type;

public class SingleTypeAdapterFactory implements d_2
{
    private Gson gson;
    private Type type;

    public SingleTypeAdapterFactory(Gson gson, Type type) {
        this.gson = gson;
        this.type = type;
    }

    @Override
    public c.b.a.b.c_2<?> a(c.b.a.b_2 mapper, final Type type) {
        // Only the exact registered type matches; subclasses or other types get null.
        if(!type.equals(this.type))
            return null;

        return new SingleTypeAdapter<>(gson, type);
    }

    public class SingleTypeAdapter<T> implements c.b.a.b.c_2<T> {

        private final Gson gson;
        private final Type type;

        public SingleTypeAdapter(Gson gson, Type type) {
            this.gson = gson;
            this.type = type;
        }

        @Override
        public T a(Cursor cursor, int columnIndex) {
            // A NULL column yields a null string, which Gson turns into a null value.
            String json = cursor.getString(columnIndex);
            return gson.fromJson(json, type);
        }

        @Override
        public c.b.a.b.a_2.b_2 a() {
            return c.b.a.b.a_2.b_2.TEXT;
        }

        @Override
        public void a(T param, String columnName, ContentValues values) {
            // Stored as a JSON string in a TEXT column.
            values.put(columnName, gson.toJson(param));
        }
    }
}

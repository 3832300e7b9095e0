package com.dramerio.db;

import android.content.ContentValues;
import android.database.Cursor;

import c.b.a.b.d_2;

import com.google.gson.Gson;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.List;

public class ListTypeAdapterFactory implements d_2
{

    private final Gson gson;

    public ListTypeAdapterFactory(Gson gson) {
        this.gson = gson;
    }

    @Override
    public c.b.a.b.c_2<?> a(c.b.a.b_2 mapper, final Type type) {
        // Matches raw List or a parameterized type whose raw type is List or a supertype such as
        // Collection; ArrayList<T> does not match.
        if (type != List.class && !(type instanceof ParameterizedType && ((Class) ((ParameterizedType) type).getRawType()).isAssignableFrom(List.class)))
            return null;

        return new c.b.a.b.c_2<List<?>>() {
            @Override
            public List<?> a(Cursor cursor, int columnIndex) {
                return readList(cursor, columnIndex);
            }

            @Override
            public void a(List<?> value, String columnName, ContentValues values) {
                writeList(value, columnName, values);
            }

            public List<?> readList(Cursor cursor, int columnIndex) {
                String json = cursor.getString(columnIndex);
                // The captured type gives Gson the element type; for raw List, objects come back
                // as Gson's default maps and numbers as Double.
                return gson.fromJson(json, type);
            }

            public void writeList(List<?> value, String columnName, ContentValues values) {
                values.put(columnName, gson.toJson(value));
            }

            @Override
            public c.b.a.b.a_2.b_2 a() {
                return c.b.a.b.a_2.b_2.TEXT;
            }
        };
    }
}

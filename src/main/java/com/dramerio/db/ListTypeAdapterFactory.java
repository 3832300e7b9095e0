/*
 * Lets Cupboard store List-typed entity fields as a single TEXT column holding the list's Gson
 * JSON. On read it rebuilds the list from that JSON, using the field's full generic type.
 */
package com.dramerio.db;

import android.content.ContentValues;
import android.database.Cursor;

import nl.qbusict.cupboard.Cupboard;
import nl.qbusict.cupboard.convert.EntityConverter;
import nl.qbusict.cupboard.convert.FieldConverter;
import nl.qbusict.cupboard.convert.FieldConverterFactory;

import com.google.gson.Gson;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.List;

public class ListTypeAdapterFactory implements FieldConverterFactory
{

    private final Gson gson;

    public ListTypeAdapterFactory(Gson gson) {
        this.gson = gson;
    }

    @Override
    public FieldConverter<?> create(Cupboard mapper, final Type type) {
        // Accepts raw List, and any parameterized type whose raw class is List or a supertype of
        // it. For example, List<String> matches but ArrayList<String> does not. Any other type
        // gets null, so this factory does not handle that field.
        if (type != List.class && !(type instanceof ParameterizedType && ((Class) ((ParameterizedType) type).getRawType()).isAssignableFrom(List.class)))
            return null;

        return new FieldConverter<List<?>>() {
            @Override
            public List<?> fromCursorValue(Cursor cursor, int columnIndex) {
                return readList(cursor, columnIndex);
            }

            @Override
            public void toContentValue(List<?> value, String columnName, ContentValues values) {
                writeList(value, columnName, values);
            }

            public List<?> readList(Cursor cursor, int columnIndex) {
                String json = cursor.getString(columnIndex);
                // Decoding against the captured generic type, such as List<Long>, restores typed
                // elements. A null column yields null.
                return gson.fromJson(json, type);
            }

            public void writeList(List<?> value, String columnName, ContentValues values) {
                values.put(columnName, gson.toJson(value));
            }

            @Override
            public EntityConverter.ColumnType getColumnType() {
                return EntityConverter.ColumnType.TEXT;
            }
        };
    }
}

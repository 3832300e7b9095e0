/*
 * Gives Cupboard a JSON text converter for one exact field type, fixed when the factory is built;
 * Database.registerTypeAdapter creates one factory per class it is given. Fields of that type are
 * written with Gson into a TEXT column and parsed back with Gson on read.
 */
package com.dramerio.db;

import android.content.ContentValues;
import android.database.Cursor;

import nl.qbusict.cupboard.Cupboard;
import nl.qbusict.cupboard.convert.EntityConverter;
import nl.qbusict.cupboard.convert.FieldConverter;
import nl.qbusict.cupboard.convert.FieldConverterFactory;

import com.google.gson.Gson;

import java.lang.reflect.Type;

public class SingleTypeAdapterFactory implements FieldConverterFactory
{
    private Gson gson;
    private Type type;

    public SingleTypeAdapterFactory(Gson gson, Type type) {
        this.gson = gson;
        this.type = type;
    }

    @Override
    public FieldConverter<?> create(Cupboard mapper, final Type type) {
        // Matches by exact equality only: a factory built for Point.class handles Point fields,
        // but not subclasses or List<Point>.
        if(!type.equals(this.type))
            return null;

        return new SingleTypeAdapter<>(gson, type);
    }

    /**
     * An inner, non-static class, so each adapter keeps a reference to its factory. Its own gson
     * and type fields hide the factory's fields.
     */
    public class SingleTypeAdapter<T> implements FieldConverter<T> {

        private final Gson gson;
        private final Type type;

        public SingleTypeAdapter(Gson gson, Type type) {
            this.gson = gson;
            this.type = type;
        }

        @Override
        public T fromCursorValue(Cursor cursor, int columnIndex) {
            String json = cursor.getString(columnIndex);
            return gson.fromJson(json, type);
        }

        @Override
        public EntityConverter.ColumnType getColumnType() {
            return EntityConverter.ColumnType.TEXT;
        }

        @Override
        public void toContentValue(T param, String columnName, ContentValues values) {
            values.put(columnName, gson.toJson(param));
        }
    }
}

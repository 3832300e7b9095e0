// Stand-in for RxCupboard2's RxDatabase (not served by the Maven registry): each call works on the database
// through the served Cupboard when subscribed to.
package nl.nl2312.rxcupboard2;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import java.util.concurrent.Callable;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Single;
import nl.qbusict.cupboard.Cupboard;
import nl.qbusict.cupboard.DatabaseCompartment;

public class RxDatabase {

    private final Cupboard cupboard;
    private final SQLiteDatabase database;

    RxDatabase(Cupboard cupboard, SQLiteDatabase database) {
        this.cupboard = cupboard;
        this.database = database;
    }

    /** Inserts the entity, or updates it when its _id is set; emits the entity. */
    public <T> Single<T> put(final T entity) {
        return Single.fromCallable(new Callable<T>() {
            @Override
            public T call() {
                cupboard.withDatabase(database).put(entity);
                return entity;
            }
        });
    }

    /** The number of rows of the entity's table. */
    public <T> Single<Long> count(final Class<T> entityClass) {
        return Single.fromCallable(new Callable<Long>() {
            @Override
            public Long call() {
                return DatabaseUtils.queryNumEntries(database, cupboard.getTable(entityClass));
            }
        });
    }

    public <T> DatabaseCompartment.QueryBuilder<T> buildQuery(Class<T> entityClass) {
        return cupboard.withDatabase(database).query(entityClass);
    }

    /** Emits each entity the query finds. */
    public <T> Observable<T> query(final DatabaseCompartment.QueryBuilder<T> queryBuilder) {
        return Observable.defer(new Callable<ObservableSource<T>>() {
            @Override
            public ObservableSource<T> call() {
                return Observable.fromIterable(queryBuilder.list());
            }
        });
    }
}

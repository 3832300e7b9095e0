// Stand-in for RxCupboard2 (nl.nl2312.rxcupboard2, not served by the Maven registry): RxJava 2 access to
// a database through the served Cupboard.
package nl.nl2312.rxcupboard2;

import android.database.sqlite.SQLiteDatabase;

import nl.qbusict.cupboard.Cupboard;

public class RxCupboard {

    public static RxDatabase with(Cupboard cupboard, SQLiteDatabase database) {
        return new RxDatabase(cupboard, database);
    }
}

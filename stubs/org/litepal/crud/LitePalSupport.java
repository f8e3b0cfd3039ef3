/*
 * Stand-in for LitePal's model base class (org.litepal.crud), which no registry here serves:
 * save() inserts the model as a row and writes the new row id into its "id" field.
 */
package org.litepal.crud;

import android.content.ContentValues;

import org.litepal.LitePal;

import java.lang.reflect.Field;

public class LitePalSupport {
    public boolean save() {
        try {
            ContentValues values = new ContentValues();
            Field idField = null;
            for (Field field : LitePal.columns(getClass())) {
                if (field.getName().equals("id")) {
                    idField = field;
                } else {
                    LitePal.put(values, field, this);
                }
            }
            long id = LitePal.db(getClass()).insert(LitePal.table(getClass()), null, values);
            if (id < 0) {
                return false;
            }
            if (idField != null) {
                idField.set(this, idField.getType() == long.class ? (Object) id : (Object) (int) id);
            }
            return true;
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }
}

package com.evvivel.android.sync;

import android.database.Cursor;

import com.evvivel.android.util.FreshLog;
import com.evvivel.client.EvviVelApi;
import com.evvivel.client.response.ApiException;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Sends rows to EvviVelApi through reflected methods. Insert takes the mapped params and
 * returns an Integer id. Update takes an Integer id and the params. Delete takes an Integer
 * id. Set the methods and idColumn before use.
 */
public class MethodCursorHandler implements CursorHandler {
    private CursorMapper cursorMapper;
    private String idColumn;
    private EvviVelApi target;
    private Method insertMethod;
    private Method updateMethod;
    private Method deleteMethod;
    private static final String logTag = FreshLog.tagFor(MethodCursorHandler.class);


    public MethodCursorHandler(EvviVelApi target, CursorMapper cursorMapper) {
        this.target = target;
        this.cursorMapper = cursorMapper;
    }


    @Override
    public Integer insert(Cursor cursor) throws ApiException {
        try {
            Object[] args = new Object[]{cursorMapper.map(cursor)};
            // The insert method must return Integer or null, or the cast throws.
            return (Integer) getInsertMethod().invoke(target, args);
        } catch (InvocationTargetException e) {
            // rethrowCause always throws, so the return below is only there for the compiler.
            rethrowCause(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        return null;  //Execution never actually gets here
    }

    @Override
    public Integer insertAndDelete(Cursor cursor) throws ApiException {
        // The delete receives the id returned by the insert call.
        Integer intId = insert(cursor);
        deleteById(intId);
        return intId;
    }

    @Override
    public boolean updateAndDelete(Cursor cursor) throws ApiException {
        // The delete runs only after update succeeds; update either returns true or throws.
        return update(cursor) && delete(cursor);
    }

    @Override
    public boolean delete(Cursor cursor) throws ApiException {
        // Deletes by the row's own id, as after an insert.
        Integer id = cursor.getInt(cursor.getColumnIndex(getIdColumn()));
        return deleteById(id);
    }

    @Override
    public boolean update(Cursor cursor) throws ApiException {
        Integer id = cursor.getInt(cursor.getColumnIndex(getIdColumn()));
        try {
            Object[] args = new Object[]{id, cursorMapper.map(cursor)};
            getUpdateMethod().invoke(target, args);
            return true;
        } catch (InvocationTargetException e) {
            rethrowCause(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        return false; //Execution never actually gets here
    }

    public void setUpdateMethod(Method updateMethod) {
        this.updateMethod = updateMethod;
    }

    public Method getDeleteMethod() {
        return deleteMethod;
    }

    public String getIdColumn() {
        return idColumn;
    }

    public Method getUpdateMethod() {
        return updateMethod;
    }

    public void setDeleteMethod(Method deleteMethod) {
        this.deleteMethod = deleteMethod;
    }

    private boolean deleteById(Integer id) throws ApiException {
        try {
            getDeleteMethod().invoke(target, id);
            return true;
        } catch (InvocationTargetException e) {
            rethrowCause(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        return false; //execution never actually gets here
    }

    /**
     * Rethrow the cause of an invocation target exception if it's an ApiException or else a runtime exception.
     *
     * @param e The InvocationTargetException to rethrow
     * @throws ApiException
     */
    private void rethrowCause(InvocationTargetException e) throws ApiException {
        // A RuntimeException wraps the cause, not e, so the reflection wrapper is dropped from the
        // trace.
        if (e.getCause() instanceof ApiException) {
            throw (ApiException) e.getCause();
        } else {
            throw new RuntimeException(e.getCause());
        }
    }

    public Method getInsertMethod() {
        return insertMethod;
    }

    public void setInsertMethod(Method insertMethod) {
        this.insertMethod = insertMethod;
    }

    public void setIdColumn(String idColumn) {
        this.idColumn = idColumn;
    }
}

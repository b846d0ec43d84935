package com.evvivel.android.util;

import android.content.ContentValues;
import android.database.Cursor;

import com.evvivel.client.models.BaseModel;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Converts between model objects and ContentValues by reflection on declared fields and their
 * public accessors.
 */
public class ModelContentValues {

    private static final String TAG = FreshLog.tagFor(ModelContentValues.class);

    /**
     * Converts the cursor to a Map to be used for reflection on the backing models.
     *
     * @param cursor cursor pointing to the desired rows
     * @param cls    the base model class
     * @return a map of lowercase field names to the cursor's values for them
     */
    public static HashMap<String, String> cursorToMap(Cursor cursor, Class cls) {
        String methodName;
        String value;
        HashMap<String, String> map = new HashMap<String, String>();
        // Static fields are included here. Each field is read from the column of its lowercased
        // name, e.g. field dueDate from column duedate.
        for (Field field : cls.getDeclaredFields()) {
            methodName = field.getName().toLowerCase();
            // The updated and date columns hold epoch seconds read as int and are returned
            // formatted; other NULL columns become an empty string.
            if (methodName.equals("updated") || methodName.equals("date")) {
                value = DateUtils.formatDateTimeFromEpoch(cursor.getInt(cursor.getColumnIndex(methodName)));
            } else {
                value = cursor.getString(cursor.getColumnIndex(methodName));
                value = (value == null) ? "" : value;
            }
            map.put(methodName, value);
        }

        return map;
    }

    /**
     * Drops only one trailing 's', e.g. "tags" -> "tag", "statuses" -> "statuse".
     */
    private static String singularize(String val) {
        if (val.endsWith("s")) {
            val = val.substring(0, val.length() - 1);
        }
        return val;
    }

    private static Integer booleanToInteger(Object booleanObject) {
        // Stored as 1 or 0.
        return ((Boolean) booleanObject) ? 1 : 0;
    }

    private static Integer toInteger(Object integerObject) {
        return (Integer) integerObject;
    }

    private static Long toLong(Object longObject) {
        return (Long) longObject;
    }

    private static Short toShort(Object shortObject) {
        return (Short) shortObject;
    }

    private static String toText(Object stringObject) {
        return (String) stringObject;
    }

    /**
     * Exact class match, so subclasses of these types do not count as simple.
     */
    private static boolean isSimpleType(Object object) {
        Class objectType = object.getClass();
        List<Class> simpleTypes = Arrays.asList(String.class, Float.class, Integer.class, Long.class, Short.class, Boolean.class, Date.class);
        return simpleTypes.contains(objectType);
    }

    /**
     * @return A valid getter, or null.
     */
    private static Method getGetter(String fieldName, Class cls) {
        String getterName = withPrefix("get", fieldName);
        Method getter;
        try {
            getter = cls.getMethod(getterName);
        } catch (NoSuchMethodException e) {
            FreshLog.logWarning(TAG, "Could not find method for accessor name: " + getterName, e);
            getter = null;
        }
        return getter;
    }

    private static String bigDecimalToString(Object amountObject) {
        return ((BigDecimal) amountObject).toPlainString();
    }

    /**
     * Accepts an model and converts its values to ContentValues. Base attributes
     * are filed under their class name. Sub-objects and arrays of sub-objects
     * are filed under their respective names.
     *
     *
     * @param outerModel the model to translate to a map
     * @param prefixed whether the keys will be converted to snake case (used internally).
     * @param parentName the parent key, used internally for objects containing submodels
     * @return a map housing all of the content values, with nested content in sub maps.
     */
    public static HashMap<String, ContentValues> modelToContentValues(
            BaseModel outerModel, Boolean prefixed, String parentName){
        // prefixed is unboxed, so it must not be null. A top-level call with false keeps camelCase
        // keys; nested models are always converted with snake_case keys.
        Class<BaseModel> outerModelClass = (Class<BaseModel>) outerModel.getClass();
        String outerModelClassName = outerModelClass.getSimpleName();
        // holds ContentValues as well as lists of ContentValues
        HashMap result = new HashMap();

        ContentValues vals = new ContentValues();

        // getDeclaredFields skips inherited fields, so fields declared in a superclass are not
        // converted.
        for(Field field : outerModelClass.getDeclaredFields()){
            // skip static fields
            if (Modifier.isStatic(field.getModifiers())) {
                continue;
            }

            String fieldName = field.getName();
            Class fieldType = field.getType();

            Method getter;
            // Boolean fields use an is or has accessor instead of get.
            if(fieldType == Boolean.class){
                getter = getBooleanAccessor(fieldName, outerModelClass);
            } else {
                getter = getGetter(fieldName, outerModelClass);
            }

            if(getter == null) {
                FreshLog.logWarning(TAG, "Could not find method for " + fieldName + " in " + outerModelClass);
                continue;
            }

            Object fieldValue;
            try {
                fieldValue = getter.invoke(outerModel);
            } catch (IllegalAccessException e) {
                FreshLog.logError(TAG, "Failed to invoke method for fieldName: " + fieldName, e);
                continue;
            } catch (InvocationTargetException e) {
                FreshLog.logError(TAG, "Failed to invoke method for fieldName: " + fieldName, e);
                continue;
            }

            // Null values are left out of the ContentValues rather than stored as NULL.
            if(fieldValue == null) {
                continue;
            }

            // e.g. dueDate -> due_date when prefixed.
            String actualFieldName = (prefixed)? toSnakeCase(fieldName) : fieldName;
            if(fieldType == String.class){
                vals.put(actualFieldName, toText(fieldValue));
            } else if (fieldType == Float.class){
                // Float fields are not supported; converting one throws.
                throw new RuntimeException("Converting something to float! Bad!");
            } else if(fieldType == BigDecimal.class){
                // Stored as plain text to keep the exact digits, e.g. 1E+3 becomes "1000".
                vals.put(actualFieldName, bigDecimalToString(fieldValue));
            } else if(fieldType == Long.class){
                vals.put(actualFieldName, toLong(fieldValue));
            } else if(fieldType == Short.class){
                vals.put(actualFieldName, toShort(fieldValue));
            } else if(fieldType == Integer.class){
                vals.put(actualFieldName, toInteger(fieldValue));
            } else if(fieldType == Boolean.class){
                vals.put(actualFieldName, booleanToInteger(fieldValue));
            } else if(fieldType == Date.class){
                // Dates are stored as whole epoch seconds.
                vals.put(actualFieldName, dateToTimestamp(fieldValue));
            } else if(fieldType == List.class){
                List internalList = (List) fieldValue;
                // empty lists are skipped
                if(internalList.size() == 0) continue;

                // The first element decides how the whole list is converted.
                if(isSimpleType(internalList.get(0))) {
                    // Each element gets the singular column name, e.g. field tags gives column
                    // tag. The list itself is keyed by the unprefixed field name.
                    ArrayList<ContentValues> valueList = listToContentValues(internalList, singularize(actualFieldName));
                    result.put(fieldName, valueList);
                } else {
                    // lists of objects go as a list in the outer map
                    ArrayList<ContentValues> valueList = modelsToContentValues(internalList, result);
                    result.put(fieldName, valueList);
                }
            } else {
                // must be a custom object: go another level deep
                result.putAll(modelToContentValues((BaseModel) fieldValue, true, fieldName));
            }
        }

        // Top-level values are keyed by the class simple name and nested ones by their field name.
        String key = (parentName != null)? parentName: outerModelClassName;
        result.put(key, vals);
        return result;
    }

    /**
     * One ContentValues per element, keyed by listName. String elements and unlisted types give an
     * empty ContentValues that still takes a slot.
     */
    private static ArrayList<ContentValues> listToContentValues(List values, String listName){
        Class listClass;
        ArrayList<ContentValues> result = new ArrayList<ContentValues>();

        for(Object value: values){
            ContentValues cv = new ContentValues();
            listClass = value.getClass();
            if(listClass == String.class) {
                // strings are not stored
            } else if (listClass == Float.class){
                throw new RuntimeException("Converting to float! Bad!");
            } else if(listClass == Long.class){
                cv.put(listName, toLong(value));
            } else if(listClass == Short.class){
                cv.put(listName, toShort(value));
            } else if(listClass == Integer.class){
                cv.put(listName, toInteger(value));
            } else if(listClass == Boolean.class){
                cv.put(listName, booleanToInteger(value));
            } else if(listClass == Date.class){
                cv.put(listName, dateToTimestamp(value));
            }
            result.add(cv);
        }
        return result;
    }

    /**
     *Converts an arraylist of models to their ContentValues equivalent. Can either be
     * an internal list, or a list of submodels.
     * @param models      Models to convert
     * @param outerResult A reference to the outer result: required for nested sublists
     * @return the list, filled with the content
     */
    private static <T extends BaseModel> ArrayList<ContentValues> modelsToContentValues(
            List<T> models, HashMap outerResult){

        ArrayList<ContentValues> result = new ArrayList<ContentValues>();

        for(BaseModel model: models){
            HashMap<String, ContentValues> submodel = modelToContentValues(model, true, null);
            String modelKey = model.getClass().getSimpleName();
            for(Map.Entry entry: submodel.entrySet()){
                if(entry.getValue().getClass() == ContentValues.class){
                    if(modelKey.equals(entry.getKey())){
                        result.add((ContentValues)entry.getValue());
                    } else {
                        addToOuterList(outerResult, entry.getKey(), Arrays.asList((ContentValues)entry.getValue()));
                    }
                } else if(entry.getValue().getClass() == ArrayList.class){
                    addToOuterList(outerResult, entry.getKey(), (ArrayList<ContentValues>)entry.getValue());
                } else {
                    throw new IllegalArgumentException("Unexpected type encountered when converting model to content values");
                }
            }
        }
        return result;
    }

    private static void addToOuterList(HashMap outerResult, Object key, List<ContentValues> values){
        Object existing = outerResult.get(key);
        if(existing instanceof ArrayList){
            ((ArrayList<ContentValues>) existing).addAll(values);
        } else {
            outerResult.put(key, new ArrayList<ContentValues>(values));
        }
    }

    /**
     * Converts a CamelCase String to a lowercase_snake_case string.
     * @param camelCase Key to convert
     * @return lowercase_snake_case string
     */
    private static String toSnakeCase(String camelCase) {
        StringBuilder snak3 = new StringBuilder();
        for(int i=0; i < camelCase.length(); ++i){
            char currentChar = camelCase.charAt(i);
            if(Character.isUpperCase(currentChar)) {
                //new word
                snak3.append("_");
                snak3.append(Character.toLowerCase(currentChar));
            } else {
                snak3.append(currentChar);
            }
        }
        return snak3.toString();
    }

    /**
     * @return the getter for a boolean field, or null if none present
     */
    private static Method getBooleanAccessor(String fieldName, Class modelClass) {
        String isFieldName, hasFieldName;
        if(fieldName.startsWith("is") || fieldName.startsWith("has")){
            isFieldName = fieldName;
            hasFieldName = "";
        } else {
            isFieldName = withPrefix("is", fieldName);
            hasFieldName = withPrefix("has", fieldName);
        }
        Method[] methods = modelClass.getMethods();
        Method result = null;
        for(Method method: methods){
            if(method.getName().equals(isFieldName) || method.getName().equals(hasFieldName)){
                result = method;
                break;
            }
        }
        return result;
    }

    /**
     * Upper-cases only the first character, e.g. "amount" -> "getAmount"; an empty name throws.
     */
    private static String withPrefix(String prefix, String name){
        return prefix + name.substring(0, 1).toUpperCase() +
                name.substring(1, name.length());
    }

    public static Long dateToTimestamp(Object dateObject){
        // Integer division drops the milliseconds, e.g. 1999 ms -> 1.
        return (((Date)dateObject).getTime()/1000);
    }
}

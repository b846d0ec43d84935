/*
 * Gson type adapter that writes a CardReaderOrderStatus as its constant name in lower case and
 * reads it back by upper-casing, so a constant FOO travels as "foo". JSON null maps to Java null
 * in both directions.
 */
package app.http.client;

import com.evvivel.services.http.CardReaderOrderStatus;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.Locale;

class CardReaderOrderStatusAdapter extends TypeAdapter<CardReaderOrderStatus>{
    final ApiClientFactory factory;
    
    CardReaderOrderStatusAdapter(ApiClientFactory factory) {
        this.factory = factory;
    }
    

    @Override
    public void write(JsonWriter out, CardReaderOrderStatus value) throws IOException {
        if (value == null) {
            out.nullValue();
            return;
        }
        out.value(value.name().toLowerCase(Locale.ROOT));
    }

    @Override
    public CardReaderOrderStatus read(JsonReader in) throws IOException {
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }
        // A string that matches no constant after upper-casing makes valueOf throw
        // IllegalArgumentException out of read. Locale.ROOT keeps the case mapping independent of
        // the device locale.
        return CardReaderOrderStatus.valueOf(in.nextString().toUpperCase(Locale.ROOT));
    }
    
}

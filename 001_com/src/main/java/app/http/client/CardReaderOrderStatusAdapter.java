package app.http.client;

import com.evvivel.services.http.CardReaderOrderStatus;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * Maps the enum to and from its lowercase name; a constant named ABC is sent as "abc".
 */
class CardReaderOrderStatusAdapter extends TypeAdapter<CardReaderOrderStatus>{
    final ApiClientFactory factory;
    
    CardReaderOrderStatusAdapter(ApiClientFactory factory) {
        this.factory = factory;
    }
    

    @Override
    public void write(JsonWriter out, CardReaderOrderStatus value) throws IOException {
        out.value(value.name().toLowerCase());
    }

    @Override
    public CardReaderOrderStatus read(JsonReader in) throws IOException {
        // An unrecognised string makes valueOf throw IllegalArgumentException.
        return CardReaderOrderStatus.valueOf(in.nextString().toUpperCase());
    }
    
}

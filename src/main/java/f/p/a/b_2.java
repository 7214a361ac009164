/*
 * Serializes a value into a JSON request body for Retrofit. The value goes through the given Gson
 * type adapter into an in-memory Okio buffer as UTF-8, and the buffered bytes become a body typed
 * application/json.
 */
package f.p.a;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonWriter;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.Buffer;

import retrofit2.Converter;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;

final class b_2<T> implements Converter<T, RequestBody> {
    private static final MediaType c = MediaType.get("application/json; charset=UTF-8");
    private static final Charset d_4 = Charset.forName("UTF-8");

    private final Gson a;
    private final TypeAdapter<T> b;

    b_2(Gson gson, TypeAdapter<T> adapter) {
        this.a = gson;
        this.b = adapter;
    }

    @Override
    public RequestBody convert(T value) throws IOException {
        Buffer buffer = new Buffer();
        Writer writer = new OutputStreamWriter(buffer.outputStream(), d_4);
        JsonWriter jsonWriter = a.newJsonWriter(writer);
        b.write(jsonWriter, value);
        // Closing the JsonWriter flushes the OutputStreamWriter into the buffer. Reading the bytes
        // before this could miss text still held in the writer.
        jsonWriter.close();
        return RequestBody.create(c, buffer.readByteString());
    }
}

package f.p.a;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonWriter;

import d.b0;
import d.v;

import f.e_2;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;

final class b_2<T> implements e_2<T, b0> {
    /**
     * The charset named here must stay equal to d_4, or the declared charset would not match the
     * bytes written.
     */
    private static final v c = v.a("application/json; charset=UTF-8");
    private static final Charset d_4 = Charset.forName("UTF-8");

    private final Gson a;
    private final TypeAdapter<T> b;

    b_2(Gson gson, TypeAdapter<T> adapter) {
        this.a = gson;
        this.b = adapter;
    }

    @Override
    public b0 convert(T value) throws IOException {
        // The value is written fully into memory before the result is built.
        e.c_2 buffer = new e.c_2();
        Writer writer = new OutputStreamWriter(buffer.m(), d_4);
        JsonWriter jsonWriter = a.newJsonWriter(writer);
        b.write(jsonWriter, value);
        // Closing flushes the OutputStreamWriter; without it, buffered characters would be missing
        // from buffer.
        jsonWriter.close();
        return b0.a(c, buffer.o());
    }
}

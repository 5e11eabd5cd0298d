/*
 * Wraps Gson's own adapter for one model class so that a hook can finish each object after it is
 * read. Writing passes straight through. For other types create returns null, so Gson asks its
 * next factory. getDelegateAdapter skips this factory, so the wrapper never wraps itself.
 */
package cc.selsanix.http.GsonTypeAdapter;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * Reads one model class with Gson's own adapter, then lets the subclass finish the object (the
 * fields derived from the JSON, as GsonUtil does for single objects).
 */
public class ModelTypeAdapterFactory<M> implements TypeAdapterFactory {
    private final Class<M> modelClass;

    public ModelTypeAdapterFactory(Class<M> modelClass) {
        this.modelClass = modelClass;
    }

    /**
     * Does nothing here; subclasses override it to fill derived fields. It is never called with
     * null.
     */
    protected void afterRead(M model) {
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
        // Compares raw classes by identity, so subclasses and other types are left to Gson.
        if (type.getRawType() != modelClass) {
            return null;
        }
        final TypeAdapter<T> delegate = gson.getDelegateAdapter(this, type);
        return new TypeAdapter<T>() {
            @Override
            public void write(JsonWriter out, T value) throws IOException {
                delegate.write(out, value);
            }

            @Override
            public T read(JsonReader in) throws IOException {
                T value = delegate.read(in);
                if (value != null) {
                    afterRead((M) value);
                }
                return value;
            }
        };
    }
}

/*
 * Builds reflection-based JSON adapters for ordinary classes. create walks the requested class and
 * each superclass, turns every declared field the excluder keeps into a BoundField keyed by its
 * JSON name, and wraps that map with an object constructor in an a_2 adapter that it registers
 * with the Gson instance. On read, a_2 builds an empty instance and hands each JSON property to
 * its bound field, skipping the rest. On write, it emits the serialized fields in map order. JSON
 * names come from SerializedName or the naming strategy, and a name that repeats anywhere in the
 * hierarchy is rejected.
 */
package com.networkbench.com.google.gson.internal.bind;

import com.networkbench.com.google.gson.FieldNamingStrategy;
import com.networkbench.com.google.gson.Gson;
import com.networkbench.com.google.gson.JsonSyntaxException;
import com.networkbench.com.google.gson.TypeAdapter;
import com.networkbench.com.google.gson.TypeAdapterFactory;
import com.networkbench.com.google.gson.annotations.Adapt;
import com.networkbench.com.google.gson.annotations.SerializedName;
import com.networkbench.com.google.gson.internal.$Gson$Types;
import com.networkbench.com.google.gson.internal.ConstructorConstructor;
import com.networkbench.com.google.gson.internal.Excluder;
import com.networkbench.com.google.gson.internal.ObjectConstructor;
import com.networkbench.com.google.gson.internal.Primitives;
import com.networkbench.com.google.gson.reflect.TypeToken;
import com.networkbench.com.google.gson.stream.JsonReader;
import com.networkbench.com.google.gson.stream.JsonToken;
import com.networkbench.com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.LinkedHashMap;
import java.util.Map;

public final class ReflectiveTypeAdapterFactory implements TypeAdapterFactory {
    private final ConstructorConstructor constructorConstructor;
    /**
     * Naming strategy consulted only for fields that carry no SerializedName annotation.
     */
    private final FieldNamingStrategy b;
    private final Excluder excluder;

    public ReflectiveTypeAdapterFactory(ConstructorConstructor constructorConstructor, FieldNamingStrategy fieldNamingPolicy, Excluder excluder) {
        this.constructorConstructor = constructorConstructor;
        this.b = fieldNamingPolicy;
        this.excluder = excluder;
    }

    /**
     * Returns true when the field is kept for the given direction. It returns false if the
     * excluder rejects either the field's declared type or the field itself. getBoundFields calls
     * it once per direction, so a field can end up serialize-only or deserialize-only.
     */
    public boolean a(Field common, boolean serialize) {
        return (this.excluder.excludeClass(common.getType(), serialize) || this.excluder.excludeField(common, serialize)) ? false : true;
    }

    private String getFieldName(Field f) {
        SerializedName serializedName = (SerializedName) f.getAnnotation(SerializedName.class);
        // An explicit SerializedName value wins over the strategy, so annotated fields keep their
        // exact JSON name under any naming policy.
        return serializedName == null ? this.b.translateName(f) : serializedName.value();
    }

    public <T> TypeAdapter<T> create(Gson gson, final TypeToken<T> type) {
        Class<? super T> raw = type.getRawType();
        // For primitive classes such as int this check fails and null is returned, which under the
        // TypeAdapterFactory contract lets Gson try other factories.
        if (Object.class.isAssignableFrom(raw)) {
            a_2<T> objectAdapter = new a_2(this.constructorConstructor.get(type), getBoundFields(gson, (TypeToken) type, raw));
            // Registering the adapter here is what lets method a later recognise it through
            // isGeneratedTypeAdapter.
            Gson.Internal.addGeneratedTypeAdapter(gson, objectAdapter);
            return objectAdapter;
        }
        return null;
    }

    private BoundField createBoundField(final Gson context, final Field field, final String name, final TypeToken<?> fieldType, boolean serialize, boolean deserialize) {
        // The primitive flag uses the resolved field type, and read needs it to decide whether a
        // JSON null may be stored.
        final boolean isPrimitive = Primitives.isPrimitive(fieldType.getRawType());
        return new BoundField(name, serialize, deserialize) {
            // The field's adapter is looked up once, when the bound field is created, not on every
            // read or write.
            final TypeAdapter<?> typeAdapter = ReflectiveTypeAdapterFactory.this.a(context, field, fieldType);

            @Override
            void write(JsonWriter writer, Object value) throws IOException, IllegalAccessException {
                Object fieldValue = field.get(value);
                // The wrapper gets both the static adapter and the declared field type, so Gson
                // can pick an adapter matching the value's runtime class.
                new TypeAdapterRuntimeTypeWrapper(context, this.typeAdapter, fieldType.getType()).write(writer, fieldValue);
            }

            @Override
            void read(JsonReader reader, Object object) throws IOException, IllegalAccessException {
                Object fieldValue = this.typeAdapter.read(reader);
                // a JSON null leaves a primitive field at its default value
                if (fieldValue != null || !isPrimitive) {
                    field.set(object, fieldValue);
                }
            }
        };
    }

    /**
     * Uses Gson's ordinary adapter for the field type. The exception is when that adapter is one
     * registered through addGeneratedTypeAdapter and the field also carries Adapt; then an adapter
     * built from the annotation replaces it.
     */
    private TypeAdapter<?> a(Gson gson, Field field, TypeToken<?> fieldType) {
        TypeAdapter<?> ta = gson.getAdapter(fieldType);
        if (Gson.Internal.isGeneratedTypeAdapter(gson, ta) && field.isAnnotationPresent(Adapt.class)) {
            Adapt anno = (Adapt) field.getAnnotation(Adapt.class);
            ta = com.networkbench.com.google.gson.internal.a.a_2.a(gson, this.constructorConstructor, anno);
        }
        return ta;
    }

    /**
     * Interfaces yield an empty map. LinkedHashMap keeps insertion order, and a_2.write uses that
     * order for output, so subclass fields are written before superclass fields. If a class and
     * its parent both map a field to "id", the second put returns the first entry and an
     * IllegalArgumentException is thrown.
     */
    private Map<String, BoundField> getBoundFields(Gson context, TypeToken<?> type, Class<?> raw) {
        Map<String, BoundField> result = new LinkedHashMap();
        if (!raw.isInterface()) {
            Type declaredType = type.getType();
            while (raw != Object.class) {
                String fieldName;
                BoundField previous;
                for (Field field : raw.getDeclaredFields()) {
                    boolean serialize = a(field, true);
                    boolean deserialize = a(field, false);
                    if (serialize || deserialize) {
                        // Makes private fields readable and writable through reflection, which the
                        // bound field's get and set depend on.
                        field.setAccessible(true);
                        // Resolves type variables against the current, possibly parameterised
                        // type. For example, a field of type T in Box<T>, seen through
                        // Box<String>, becomes String.
                        Type fieldType = $Gson$Types.resolve(type.getType(), raw, field.getGenericType());
                        fieldName = getFieldName(field);
                        BoundField boundField = createBoundField(context, field, fieldName, TypeToken.get(fieldType), serialize, deserialize);
                        previous = (BoundField) result.put(boundField.name, boundField);
                        if (previous != null) {
                            throw new IllegalArgumentException(declaredType + " declares multiple JSON fields named " + previous.name);
                        }
                    }
                }
                // The superclass is resolved against the current type so that type arguments carry
                // up the hierarchy. The loop stops once Object is reached.
                type = TypeToken.get($Gson$Types.resolve(type.getType(), raw, raw.getGenericSuperclass()));
                raw = type.getRawType();
            }
        }
        return result;
    }

    /**
     * Adapter for one reflected class. It pairs the constructor for new instances with the
     * name-to-field map built by getBoundFields.
     */
    public static final class a_2<T> extends TypeAdapter<T> {
        private final ObjectConstructor<T> constructor;
        private final Map<String, BoundField> boundFields;

        private a_2(ObjectConstructor<T> constructor, Map<String, BoundField> boundFields) {
            this.constructor = constructor;
            this.boundFields = boundFields;
        }

        @Override
        public T read(JsonReader reader) throws IOException {
            Object instance;
            // A JSON null yields null without constructing an instance.
            if (reader.peek() == JsonToken.NULL) {
                reader.nextNull();
                instance = null;
            } else {
                // The instance exists before beginObject and is then filled field by field. Fields
                // absent from the JSON keep whatever the constructor left in them.
                instance = constructor.construct();
                try {
                    reader.beginObject();
                    while (reader.hasNext()) {
                        String name = reader.nextName();
                        BoundField field = boundFields.get(name);
                        // Unknown property names, and names whose field is serialize-only, are
                        // consumed with skipValue, so extra JSON properties do not cause a
                        // failure.
                        if (field != null && field.deserialized) {
                            field.read(reader, instance);
                            continue;
                        }
                        reader.skipValue();
                    }
                } catch (IllegalStateException e) {
                    // IllegalStateException from the reader, such as a non-object token where
                    // beginObject expects an object, is reported as a syntax error.
                    throw new JsonSyntaxException(e);
                } catch (IllegalAccessException e) {
                    // Every bound field was made accessible when it was bound, so an access
                    // failure is rethrown as an AssertionError rather than a checked exception.
                    throw new AssertionError(e);
                }
                reader.endObject();
            }
            return (T) instance;
        }

        @Override
        public void write(JsonWriter writer, T value) throws IOException {
            if (value == null) {
                writer.nullValue();
            } else {
                writer.beginObject();
                try {
                    for (BoundField boundField : boundFields.values()) {
                        // Deserialize-only fields are left out of the output entirely, both the
                        // name and the value.
                        if (boundField.serialized) {
                            writer.name(boundField.name);
                            boundField.write(writer, value);
                        }
                    }
                } catch (IllegalAccessException e) {
                    throw new AssertionError();
                }
                writer.endObject();
            }
        }
    }

    /**
     * One JSON property of a reflected class. It holds its JSON name and flags for whether it
     * takes part in writing and in reading.
     */
    abstract static class BoundField {
        final String name;
        final boolean serialized;
        final boolean deserialized;

        protected BoundField(String name, boolean serialized, boolean deserialized) {
            this.name = name;
            this.serialized = serialized;
            this.deserialized = deserialized;
        }

        abstract void read(JsonReader reader, Object value) throws IOException, IllegalAccessException;

        abstract void write(JsonWriter writer, Object value) throws IOException, IllegalAccessException;
    }
}

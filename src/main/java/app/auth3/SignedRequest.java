/*
 * A signed JSON web token whose payload is always the Builder subclass, because the constructor
 * accepts only that type. Builder's setValue, putValue and setField all route to withValue, which
 * stores the field via set and returns the same Builder for chaining.
 */
package app.auth3;

import com.google.api.client.json.GenericJson;
import com.google.api.client.json.webtoken.JsonWebSignature;
import com.google.api.client.json.webtoken.JsonWebToken;
import com.google.api.client.util.GenericData;

public class SignedRequest extends JsonWebSignature {
    public SignedRequest(JsonWebSignature.Header superBuilder, Builder builder, byte[] signature, byte[] rawContent) {
        super(superBuilder, builder, signature, rawContent);
    }

    public Builder getBuilder() {
        // The cast holds because the constructor was given a Builder as the payload.
        return ((Builder) super.getPayload());
    }

    public static class Builder extends JsonWebToken.Payload {
        @Override
        public Builder clone() {
            return ((Builder) super.clone());
        }

        public Builder withValue(String name, Object value) {
            super.set(name, value);
            return this;
        }

        public GenericJson setValue(String name, Object value) {
            return withValue(name, value);
        }

        public GenericData putValue(String name, Object value) {
            return withValue(name, value);
        }

        public JsonWebToken.Payload setField(String name, Object value) {
            return withValue(name, value);
        }
    }
}

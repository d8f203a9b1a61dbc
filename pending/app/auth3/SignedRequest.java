package app.auth3;

import app.data.ContactManager;
import app.token.SignedToken;
import app.token.Token;
import app.values.ValueMap;

public class SignedRequest extends SignedToken {
    public SignedRequest(SignedToken.Header superBuilder, Builder builder, byte[] signature, byte[] rawContent) {
        super(superBuilder, builder, signature, rawContent);
    }

    public Builder getBuilder() {
        // Assumes the body was built as a Builder; any other body throws ClassCastException.
        return ((Builder) super.getBody());
    }

    public static class Builder extends Token.Body {
        @Override
        public Builder clone() {
            return ((Builder) super.clone());
        }

        public Builder withValue(String name, Object value) {
            super.setField(name, value);
            return this;
        }

        @Override
        public ContactManager setValue(String name, Object value) {
            return withValue(name, value);
        }

        @Override
        public ValueMap putValue(String name, Object value) {
            return withValue(name, value);
        }

        @Override
        public Token.Body setField(String name, Object value) {
            return withValue(name, value);
        }
    }
}

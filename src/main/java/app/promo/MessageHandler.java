package app.promo;

// Empty marker type passed to the result constructors.
class MessageHandler {
}

/*
 * Maps each recipient source to one shared provider instance, created when the enum class loads.
 * The providers shown return these constant names from getName.
 */
package messaging.recipient.providers;

public enum RecipientSource {

    Identities(new IdentityProvider()),
    ThreadParticipants(new ThreadParticipantSuggester()),
    UserProfiles(new UserProfileSuggester()),
    NoteStore(new NoteStoreProvider()),
    EmailContacts(new ContactsProvider(ContactsProvider.AddressType.EMAIL)),
    PhoneContacts(new ContactsProvider(ContactsProvider.AddressType.PHONE)),
    /**
     * Has no provider, so getProvider returns null for this constant.
     */
    ExistingThreads(null),
    RelatedPeople(new RelatedPeopleProvider());

    private RecipientProvider mProvider;

    private RecipientSource(RecipientProvider provider) {
        mProvider = provider;
    }

    public RecipientProvider getProvider() {
        return mProvider;
    }
}

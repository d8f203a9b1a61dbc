package profile;

/**
 * Where an account lives on the service.
 */
public interface Profile {

    String getServiceHost();
}

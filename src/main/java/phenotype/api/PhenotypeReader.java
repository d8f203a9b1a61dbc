/*
 * An experiment source that also reports whether it is enabled and a version number.
 */
package phenotype.api;

public interface PhenotypeReader extends ExperimentSource {

    boolean isEnabled();

    int getVersion();
}

package phenotype.api;

/**
 * A source of experiment settings; PhenotypeReader adds an enabled flag and a version to it.
 */
public interface ExperimentSource {
}

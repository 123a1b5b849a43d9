package cz.os.jobote.models;

import java.util.ArrayList;

/**
 * Holds parsed job adverts together with their IDs.
 */
public class JobAdvertTransferObject
{
    /**
     * Both lists start empty rather than null.
     */
    public ArrayList<JobAdvertChanged> jobAdvertChangeds = new ArrayList<JobAdvertChanged>();

    public ArrayList<Integer> jobIdIntegers = new ArrayList<Integer>();
}

/*
 * Callbacks that report how a synchronization ended; the fetch thread calls them off the main
 * thread.
 */
package com.calrolin.ncc2.specialcampaign;

public interface SpecialCampaignManagerListener
{
    public void synchronizationSuccessfullyCompletedAndReadyForCustomization();

    public void synchronizationSuccessfullyCompletedWithNoData();

    public void synchronizationFailed();
}

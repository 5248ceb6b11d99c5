/*
 * Pairs the file name that views ask for with the reference name the downloaded file is stored
 * under. SpecialCampaignManager matches srcFilename ignoring case and loads the file by
 * referenceName.
 */
package com.calrolin.ncc2.specialcampaign;

public class SpecialImage
{
    private String srcFilename;
    private String referenceName;

    public SpecialImage(String srcFilename, String referenceName)
    {
        this.srcFilename = srcFilename;
        this.referenceName = referenceName;
    }

    public String getSrcFilename()
    {
        return srcFilename;
    }

    public void setSrcFilename(String srcFilename)
    {
        this.srcFilename = srcFilename;
    }

    public String getReferenceName()
    {
        return referenceName;
    }

    public void setReferenceName(String referenceName)
    {
        this.referenceName = referenceName;
    }

}

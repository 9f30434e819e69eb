/*
 * Hands out a transformation module named TModul_Gateway_B8, created once and held in a static
 * field, either directly or wrapped in a TMExample.
 */
package de.evrirel.eedb.network.businessobjects.gateway;

import de.evrirel.eedb.network.sessionmanagement.Configuration;

public class TMExample
{
    private static TransformationModule tmTModulGatewayB8 = null;

    private TransformationModule tm;

    public TMExample(Configuration pConfiguration)
    {

    }

    public TransformationModule getTm()
    {
        return this.tm;
    }

    // TModul_Gateway_B8
    public static TransformationModule getTM_TModul_Gateway_B8(Configuration pConfiguration)
    {
        // Created on the first call and then shared by every later caller; the configuration
        // argument is not used.
        if (tmTModulGatewayB8 == null)
        {
            tmTModulGatewayB8 =
                new TransformationModule("TModul_Gateway_B8");
        }
        return tmTModulGatewayB8;
    }

    public static TMExample getTMEx_TModul_Gateway_B8(Configuration pConfiguration)
    {
        TMExample tmExample = new TMExample(pConfiguration);
        tmExample.tm = TMExample.getTM_TModul_Gateway_B8(pConfiguration);
        return tmExample;

    }
}

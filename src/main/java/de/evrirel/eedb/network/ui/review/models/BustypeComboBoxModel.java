/*
 * A combo box model holding a fixed list of ten Bussystem.Bustype values, in dropdown order.
 */
package de.evrirel.eedb.network.ui.review.models;

import de.evrirel.eedb.network.businessobjects.review.Bussystem;

import javax.swing.DefaultComboBoxModel;

public class BustypeComboBoxModel extends DefaultComboBoxModel {

  public BustypeComboBoxModel() {
    // DefaultComboBoxModel selects the first array element, so HighSpeed_CAN is selected
    // initially.
    super(new Object[] { Bussystem.Bustype.HighSpeed_CAN,
        Bussystem.Bustype.LowSpeed_CAN,
        Bussystem.Bustype.MOST,
        Bussystem.Bustype.FlexRay,
        Bussystem.Bustype.Lin,
        Bussystem.Bustype.CAN_FD_2_Mbit_s,
        Bussystem.Bustype.CAN_FD_5_Mbit_s,
        Bussystem.Bustype.Ethernet_100_MBit_s_100BASE_T1,
        Bussystem.Bustype.Ethernet_1_GBit_s_1000BASE_T1,
        Bussystem.Bustype.Ethernet_1_GBit_s_Coax,
    });
  }
}

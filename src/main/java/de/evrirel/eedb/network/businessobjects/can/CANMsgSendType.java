/*
 * Three CAN message send types: on change, cyclic, or none.
 */
package de.evrirel.eedb.network.businessobjects.can;

public enum CANMsgSendType
{
  MSG_SENDTYPE_ONCHANGE,
  MSG_SENDTYPE_CYCLIC,
  MSG_SENDTYPE_NONE;

}

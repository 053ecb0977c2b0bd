/*
 * Subtype of UDIDFaceResult that declares no members, so it has exactly its parent's.
 */
package com.ws.bankgz.bean;

public class UDIDFaceSimpleResult extends UDIDFaceResult
{
}

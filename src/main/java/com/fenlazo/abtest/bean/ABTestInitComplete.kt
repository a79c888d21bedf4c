/*
 * Empty class with no fields or methods; its instances carry no data.
 */
package com.fenlazo.abtest.bean

public class ABTestInitComplete{
}

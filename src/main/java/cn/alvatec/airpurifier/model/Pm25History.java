/*
 * Empty model type that adds nothing to ModelBase.
 */
package cn.alvatec.airpurifier.model;

import yx.com.common.model.ModelBase;

public class Pm25History extends ModelBase
{
}

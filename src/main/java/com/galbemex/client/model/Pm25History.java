/*
 * Empty ModelBase subclass that adds no fields or behaviour of its own.
 */
package com.galbemex.client.model;

import yx.com.common.model.ModelBase;

public class Pm25History extends ModelBase {}

package com.privetra.saving.base;

import com.privetra.saving.item.VipItem;

/**
 * Base of the entities the bottom panel lists beside frames and colours (the template colour
 * groups), so they carry the panel's selection and VIP state.
 */
public abstract class BaseEntity extends VipItem {
}

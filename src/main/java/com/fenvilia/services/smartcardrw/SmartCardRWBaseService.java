package com.fenvilia.services.smartcardrw;

import com.fenvilia.services.CommonService;

/**
 * Common type of the smart card services; a claim that fails clears the router with a null of
 * this type.
 */
public abstract class SmartCardRWBaseService extends CommonService {
}

/*
 * Empty common superclass of the service classes; it adds no behaviour.
 */
package com.fr.gather_1.webservice.service;

public class BaseService {
}

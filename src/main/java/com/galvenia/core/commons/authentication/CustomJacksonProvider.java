/*
 * Subclass of the RESTEasy Jackson 2 provider with no changes; KeyCloakAdapter.generateToken
 * registers it on its Keycloak REST client.
 */
package com.galvenia.core.commons.authentication;

import org.jboss.resteasy.plugins.providers.jackson.ResteasyJackson2Provider;

public class CustomJacksonProvider extends ResteasyJackson2Provider {
}

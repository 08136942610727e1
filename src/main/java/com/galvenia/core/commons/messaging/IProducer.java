package com.galvenia.core.commons.messaging;

/**
 * Producer class interface.
 *
 */
public interface IProducer {
    
    /**
     * Sends messages to queue.
     * 
     * @param queueName
     * @param messagePayload
     */
    void send(final String queueName, final Object messagePayload);
}

package com.galvenia.core.commons.messaging;

import com.galvenia.core.base.logger.ILogger;
import com.galvenia.core.base.logger.LogManager;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Profile;
import org.springframework.stereotype.Component;

/**
 * Message Producer Bean Factory.
 * 
 * Purpose: To send messages through the component specific
 * producer configured.
 * 
 *
 */
@Profile("activemq")
@Component("CoreProducerFactory")
public class ProducerFactory {
    
    /**
     * Class name.
     */
    private static final String CLASSNAME = "ProducerFactory";
    /**
     * Logger.
     */
    private static final ILogger LOGGER = LogManager.getLogger();
    
    /**
     * Producer reference.
     */
    private IProducer producer;
    
    /**
     * Constructor to initialize the bean.
     * 
     * @param iProducer
     */
    @Autowired
    public ProducerFactory(@Qualifier("messageProducer") final IProducer iProducer) {

        // The qualifier selects the bean built by ProducerConfig.messageProducer, so sends go to
        // whichever bean queue.producer.name names.
        this.producer = iProducer;
    }
    
    /**
     * Method sends the message to the queue name specified. A null queue name
     * or message is logged and not sent.
     * 
     * @param queueName
     * @param messagePayload
     */
    public void send(final String queueName, final Object messagePayload) {

        final String strMethodName = "send";

        // Null inputs are logged and dropped without throwing, so callers get no sign of failure.
        // The queue name is checked first; when both are null, only that error is logged.
        if (queueName == null) {

            LOGGER.errorLog(ProducerFactory.CLASSNAME, strMethodName, "Queue name is null.");
            return;
        }

        if (messagePayload == null) {

            LOGGER.errorLog(ProducerFactory.CLASSNAME, strMethodName, "Message is null for '"
                    + queueName + "' queue.");
            return;
        }

        // An empty queue name is not rejected here and still reaches the producer.
        producer.send(queueName, messagePayload);
    }
}

package com.galvenia.core.commons.messaging;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Profile;

/**
 * ActiveMQ Producer Configuration
 * 
 * Purpose: The Active MQ producer to be instantiated depends on the
 * component's requirement. This class determines the producer to be instantiated
 * based on the configured producer bean name.
 *
 */
@Profile("activemq")
@Configuration
public class ProducerConfig {
    
    /**
     * Application context.
     */
    @Autowired
    private ApplicationContext context;
    
    /**
     * Returns instance of Producer class whose name is configured in the
     * component.
     * 
     * @param producerClass
     * @return IProducer
     */
    @Bean
    public IProducer messageProducer(@Value("${queue.producer.name}") final String producerClass) {
        
        // The property holds a Spring bean name, not a class name. Startup fails if no bean has
        // that name, and the cast throws ClassCastException if the bean does not implement
        // IProducer.
        return (IProducer) context.getBean(producerClass);
    }
}

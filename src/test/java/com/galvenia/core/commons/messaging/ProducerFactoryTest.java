/*
 * Builds a small Spring context with the service's own producer bean and a property naming it. It
 * checks that ProducerFactory forwards sends to that producer, drops a null queue or payload, and
 * exists only under the activemq profile.
 */
package com.galvenia.core.commons.messaging;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.core.env.MapPropertySource;

class ProducerFactoryTest {

	/** The service's own producer. */
	static class QueueProducer implements IProducer {
		final List<String> sent = new ArrayList<String>();

		@Override
		public void send(String queueName, Object messagePayload) {
			sent.add(queueName + ":" + messagePayload);
		}
	}

	private static AnnotationConfigApplicationContext context(String... profiles) {
		AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext();
		context.getEnvironment().setActiveProfiles(profiles);
		// Added first so this property wins over any other source; its value is the bean name
		// under which QueueProducer is registered next.
		context.getEnvironment().getPropertySources().addFirst(new MapPropertySource("service",
				Collections.<String, Object>singletonMap("queue.producer.name", "queueProducer")));
		context.registerBean("queueProducer", QueueProducer.class);
		context.register(ProducerConfig.class, ProducerFactory.class);
		context.refresh();
		return context;
	}

	@Test
	void sendReachesTheNamedProducerAndDropsNulls() {
		try (AnnotationConfigApplicationContext context = context("activemq")) {
			// The factory is looked up under its bean name, CoreProducerFactory.
			ProducerFactory factory = context.getBean("CoreProducerFactory", ProducerFactory.class);
			factory.send("orders", "m1");
			factory.send(null, "m2");
			// Of the three sends, only the one with both a queue and a payload reaches the
			// producer.
			factory.send("orders", null);
			assertEquals(Collections.singletonList("orders:m1"), context.getBean("queueProducer", QueueProducer.class).sent);
		}
	}

	@Test
	void factoryStandsOnlyUnderTheActivemqProfile() {
		try (AnnotationConfigApplicationContext context = context()) {
			assertFalse(context.containsBean("CoreProducerFactory"));
		}
	}
}

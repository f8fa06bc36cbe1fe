package com.norrolix.manager.command.location;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norrolix.common.util.Pair;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.action.IAction;
import org.eclipse.swt.graphics.Point;
import org.junit.jupiter.api.Test;

/**
 * Editors record their caret positions; back and forward jump through them, newest first, and a
 * closed editor that cannot be reopened drops out of the history.
 */
class FindLocationHandlerTest {

	private final List<String> found = new ArrayList<>();

	private final Set<String> closed = new HashSet<>();

	private EditorLoaction location(String id, int line) {
		EditorLoaction location = new EditorLoaction();
		location.setId(id);
		location.setName(id);
		location.setLocation(new Pair<Integer, Point>(line, new Point(line, 0)));
		// B counts as closed once its id is in closed. Reopening always fails, so a closed editor
		// cannot come back.
		location.setCheckFunc(() -> !closed.contains(id));
		location.setReopenFunc(() -> false);
		// Each jump records its id, so found lists the visits in order.
		location.setFindFunc(() -> found.add(id));
		return location;
	}

	@Test
	void backAndForwardWalkTheEditorHistory() {
		// The two handlers are created only for their side effect; getAction below reads the
		// actions they make.
		new BackHandler();
		new ForwardHandler();
		IAction back = FindLocationHandler.getAction(FindLocationHandler.BACK);
		IAction forward = FindLocationHandler.getAction(FindLocationHandler.FORWARD);

		FindLocationHandler.insert(location("A", 1));
		FindLocationHandler.insert(location("B", 1));
		// a move inside the same editor keeps one entry
		FindLocationHandler.insert(location("B", 9));
		FindLocationHandler.insert(location("C", 1));
		assertTrue(back.isEnabled());
		assertFalse(forward.isEnabled());

		// The first back finds the newest entry, C, and the second finds B.
		back.run();
		back.run();
		assertEquals(List.of("C", "B"), found);
		assertTrue(forward.isEnabled());
		forward.run();
		assertEquals("C", found.get(2));

		// B is closed for good: going back skips to A
		closed.add("B");
		// B fails its check and cannot be reopened, so back passes it and goes to A, the oldest
		// entry, which leaves back disabled.
		back.run();
		assertEquals("A", found.get(3));
		assertFalse(back.isEnabled());
	}
}

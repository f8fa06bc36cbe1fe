package dm.parse.assistant;

import dm.Parser;
import dm.npar.npar_select_item_t;
import dm.parse.YYStack;

import java.util.ArrayList;
import java.util.List;

/**
 * Watches a parse for the content assist: the states the parser stood in when the text ran out
 * (what may be written next), the stack at that moment, and the select items read.
 */
public class SqlAssistantNparHandler {
	private final List<Integer> next_yystate_list = new ArrayList<Integer>();
	private final List<triable_select_item_t> selectItems = new ArrayList<triable_select_item_t>();
	private YYStack endStack;

	public SqlAssistantNparHandler(Parser parser) {
		parser.setAssistant(this);
	}

	/**
	 * Called by the parser each time it finds the end of the text where something more could
	 * follow; the stack's top state says what. The first stack seen is kept.
	 */
	public void endReached(YYStack stack) {
		// An empty stack has no top state, and stateAt(0) would index -1.
		if (stack.height < 0) {
			return;
		}
		if (endStack == null) {
			// This is a copy, so later pushes and pops on the live stack leave the kept one as it
			// was.
			endStack = stack.copy();
		}
		Integer state = stack.stateAt(0);
		// A state reached more than once is listed once, at the place it was first found.
		if (!next_yystate_list.contains(state)) {
			next_yystate_list.add(state);
		}
	}

	public void selectItemParsed(npar_select_item_t item) {
		selectItems.add(new triable_select_item_t(item));
	}

	/** The states the parser could go on from at the end of the text, in the order found. */
	public List<Integer> getNext_yystate_list() {
		return next_yystate_list;
	}

	/** The stack when the end of the text was first reached, or null if it never was. */
	public YYStack getEndStack() {
		return endStack;
	}

	public List<triable_select_item_t> getSelectItems() {
		return selectItems;
	}
}

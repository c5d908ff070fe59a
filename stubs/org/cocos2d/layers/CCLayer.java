// A plain stand-in for the cocos2d renderer: only the members the app names, drawing nothing.
package org.cocos2d.layers;

import org.cocos2d.nodes.CCNode;

public class CCLayer extends CCNode {
}

package javax.swing;

/**
 * Declared in package javax.swing so it can call JComponent's package-private write counter
 * accessors.
 */
public class JXTextPaneSerialization extends JComponent {
	
	private static final long serialVersionUID = -6908131063368800239L;

	/**
	 * Used to retrieve the writeCount from JComponent
	 */
	public static byte getWriteObjCounter(JComponent jc) {
		
		return JComponent.getWriteObjCounter(jc);
	}
	
	/**
	 * Used to set writeCount in JComponent
	 * @param writeCount new value of writeCounter
	 */
	public static void setWriteObjCounter(JComponent jc, byte writeCount) {
		
		JComponent.setWriteObjCounter(jc, writeCount);
	}
	
}

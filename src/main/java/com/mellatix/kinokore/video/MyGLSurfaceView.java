/*
 * Extends GLSurfaceView without adding behaviour; its constructor hands the context and layout
 * attributes straight to the parent.
 */
package com.mellatix.kinokore.video;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

public class MyGLSurfaceView extends GLSurfaceView {
	public MyGLSurfaceView(Context context , AttributeSet attribute){
		super(context, attribute);
	}
}

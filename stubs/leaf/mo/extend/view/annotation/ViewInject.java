// Stand-in for the leaf.mo base framework: the field annotation ExtendActivity reads to find a view by id and
// hook its click (a public method taking a View) or item click (a public method taking
// (AdapterView, View, int, long)).
package leaf.mo.extend.view.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ViewInject {
	int id();

	String click() default "";

	String itemClick() default "";
}

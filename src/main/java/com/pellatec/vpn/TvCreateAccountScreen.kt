/*
 * Renders a two-pane TV sign-up screen: a QR code on the left for signing up from a phone, and an
 * email and password form on the right. All input state and actions come from the caller. The
 * top-level composable owns five FocusRequesters and hands them to the form. There, each field and
 * button names its up and down neighbours, so the D-pad cycles through email, password,
 * confirmation, create and back, then wraps around. Buttons respond both to clicks and to confirm
 * keys caught in a preview key handler. The QR pane shows a spinner while its row list is empty.
 * After that it paints each '1' cell on a Canvas, as squares in finder areas and dots elsewhere.
 */
package com.pellatec.vpn

import android.view.KeyEvent as AndroidKeyEvent
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlin.math.min

/**
 * The QR modules are also drawn in this colour, so the dark cells match the screen background.
 */
private val TvCreateBackground = Color(0xFF080A0E)

private val TvCreateCard = Color(0xFF12161E)

/**
 * The accent fills the primary button and colours the cursor and spinner. The centre glow reuses
 * the same RGB at alpha 0x20.
 */
private val TvCreateAccent = Color(0xFFFF4325)

private val TvCreateMuted = Color(0xFF8C929E)

/**
 * Holds no state of its own beyond focus handles. Text values, loading, error and the QR rows all
 * arrive as parameters, and every edit or press is reported back through the callbacks.
 */
@Composable

fun TvCreateAccountScreen(

    email: String,

    password: String,

    confirmPassword: String,

    qrMatrix: List<String>,

    isLoading: Boolean,

    errorMessage: String?,

    onEmailChange: (String) -> Unit,

    onPasswordChange: (String) -> Unit,

    onConfirmPasswordChange: (String) -> Unit,

    onCreateAccountClick: () -> Unit,

    onBackClick: () -> Unit,

    modifier: Modifier = Modifier

) {

    // The requesters are remembered so the same instances survive recomposition. They are passed
    // into the form so each control can point focusProperties at its neighbours.
    val emailFocus = remember { FocusRequester() }

    val passwordFocus = remember { FocusRequester() }

    val confirmPasswordFocus = remember { FocusRequester() }

    val createFocus = remember { FocusRequester() }

    val backFocus = remember { FocusRequester() }



    // Keyed on Unit, this runs once when the screen enters composition and not on later
    // recompositions. Its job is to give the remote a focused element to move from.
    LaunchedEffect(Unit) {

        emailFocus.requestFocus()

    }



    Box(

        modifier = modifier

            .fillMaxSize()

            .background(

                Brush.horizontalGradient(

                    colors = listOf(

                        TvCreateBackground,

                        Color(0xFF0B0E14),

                        Color(0xFF10131A)

                    )

                )

            )

    ) {

        // The decorative glow is drawn before the Row, so it sits behind both panels. A corner
        // radius of 210dp is half of the 420dp side, which makes the shape a circle.
        Box(

            modifier = Modifier

                .align(Alignment.Center)

                .width(420.dp)

                .height(420.dp)

                .background(

                    brush = Brush.radialGradient(

                        colors = listOf(

                            Color(0x20FF4325),

                            Color.Transparent

                        )

                    ),

                    shape = RoundedCornerShape(210.dp)

                )

        )



        // The fixed widths add up to 430 + 52 + 470 = 952dp, plus 124dp of horizontal padding.
        // SpaceBetween spreads any width left over on wider screens.
        Row(

            modifier = Modifier

                .fillMaxSize()

                .padding(horizontal = 62.dp, vertical = 38.dp),

            horizontalArrangement = Arrangement.SpaceBetween,

            verticalAlignment = Alignment.CenterVertically

        ) {

            TvCreateQrPanel(

                qrMatrix = qrMatrix,

                modifier = Modifier.width(430.dp)

            )



            Spacer(modifier = Modifier.width(52.dp))



            TvCreateFormPanel(

                email = email,

                password = password,

                confirmPassword = confirmPassword,

                isLoading = isLoading,

                errorMessage = errorMessage,

                onEmailChange = onEmailChange,

                onPasswordChange = onPasswordChange,

                onConfirmPasswordChange = onConfirmPasswordChange,

                onCreateAccountClick = onCreateAccountClick,

                onBackClick = onBackClick,

                emailFocus = emailFocus,

                passwordFocus = passwordFocus,

                confirmPasswordFocus = confirmPasswordFocus,

                createFocus = createFocus,

                backFocus = backFocus,

                modifier = Modifier.width(470.dp)

            )

        }

    }

}



/**
 * Shows the instruction text above a 238dp white card. The 14dp padding leaves a 210dp square for
 * the code, and that white margin frames the dark modules.
 */
@Composable

private fun TvCreateQrPanel(

    qrMatrix: List<String>,

    modifier: Modifier = Modifier

) {

    Column(

        modifier = modifier,

        verticalArrangement = Arrangement.Center,

        horizontalAlignment = Alignment.Start

    ) {

        Text(

            text = "Escanea el código QR para crear tu cuenta desde tu móvil.",

            color = Color.White,

            fontSize = 17.sp,

            lineHeight = 23.sp

        )



        Spacer(modifier = Modifier.height(24.dp))



        Box(

            modifier = Modifier

                .width(238.dp)

                .height(238.dp)

                .background(Color.White, RoundedCornerShape(24.dp))

                .padding(14.dp),

            contentAlignment = Alignment.Center

        ) {

            // An empty row list is treated as "still generating", so the card shows a spinner
            // until the caller supplies rows.
            if (qrMatrix.isEmpty()) {

                Column(

                    horizontalAlignment = Alignment.CenterHorizontally

                ) {

                    CircularProgressIndicator(

                        modifier = Modifier.width(34.dp),

                        color = TvCreateAccent,

                        strokeWidth = 3.dp

                    )



                    Spacer(modifier = Modifier.height(14.dp))



                    Text(

                        text = "Generando QR...",

                        color = Color(0xFF353A43),

                        fontSize = 14.sp

                    )

                }

            } else {

                TvCreateQrMatrixView(

                    qrMatrix = qrMatrix,

                    modifier = Modifier.fillMaxSize()

                )

            }

        }

    }

}



/**
 * Lays out the title, three text fields, an optional error line and two buttons. It wires each
 * control's up and down focus so the chain is circular: email goes up to Volver, and Volver goes
 * down to email.
 */
@Composable

private fun TvCreateFormPanel(

    email: String,

    password: String,

    confirmPassword: String,

    isLoading: Boolean,

    errorMessage: String?,

    onEmailChange: (String) -> Unit,

    onPasswordChange: (String) -> Unit,

    onConfirmPasswordChange: (String) -> Unit,

    onCreateAccountClick: () -> Unit,

    onBackClick: () -> Unit,

    emailFocus: FocusRequester,

    passwordFocus: FocusRequester,

    confirmPasswordFocus: FocusRequester,

    createFocus: FocusRequester,

    backFocus: FocusRequester,

    modifier: Modifier = Modifier

) {

    // The controller can be null, and the ?. in onDone then simply skips hiding the keyboard.
    val keyboardController = LocalSoftwareKeyboardController.current



    Column(

        modifier = modifier,

        verticalArrangement = Arrangement.Center,

        horizontalAlignment = Alignment.Start

    ) {

        Text(

            text = "Crear Cuenta",

            color = Color.White,

            fontSize = 30.sp,

            fontWeight = FontWeight.SemiBold

        )



        Spacer(modifier = Modifier.height(8.dp))



        Text(

            text = "Crea tu cuenta PellaTec VPN.",

            color = TvCreateMuted,

            fontSize = 16.sp

        )



        Spacer(modifier = Modifier.height(20.dp))



        // The IME Next action moves to the password field, which is the same target as D-pad down.
        TvCreateTextField(

            value = email,

            onValueChange = onEmailChange,

            label = "Correo electrónico",

            focusRequester = emailFocus,

            upFocus = backFocus,

            downFocus = passwordFocus,

            keyboardOptions = KeyboardOptions(

                keyboardType = KeyboardType.Email,

                imeAction = ImeAction.Next

            ),

            keyboardActions = KeyboardActions(

                onNext = {

                    passwordFocus.requestFocus()

                }

            )

        )



        Spacer(modifier = Modifier.height(12.dp))



        TvCreateTextField(

            value = password,

            onValueChange = onPasswordChange,

            label = "Contraseña",

            focusRequester = passwordFocus,

            upFocus = emailFocus,

            downFocus = confirmPasswordFocus,

            visualTransformation = PasswordVisualTransformation(),

            keyboardOptions = KeyboardOptions(

                keyboardType = KeyboardType.Password,

                imeAction = ImeAction.Next

            ),

            keyboardActions = KeyboardActions(

                onNext = {

                    confirmPasswordFocus.requestFocus()

                }

            )

        )



        Spacer(modifier = Modifier.height(12.dp))



        // Done hides the soft keyboard before moving focus, so the create button is not covered
        // when it becomes focused.
        TvCreateTextField(

            value = confirmPassword,

            onValueChange = onConfirmPasswordChange,

            label = "Confirmar contraseña",

            focusRequester = confirmPasswordFocus,

            upFocus = passwordFocus,

            downFocus = createFocus,

            visualTransformation = PasswordVisualTransformation(),

            keyboardOptions = KeyboardOptions(

                keyboardType = KeyboardType.Password,

                imeAction = ImeAction.Done

            ),

            keyboardActions = KeyboardActions(

                onDone = {

                    keyboardController?.hide()

                    createFocus.requestFocus()

                }

            )

        )



        // isNullOrBlank lets errorMessage be used as a non-null String below. The spacer sits
        // inside the branch, so no gap is left when there is no error.
        if (!errorMessage.isNullOrBlank()) {

            Spacer(modifier = Modifier.height(10.dp))



            Text(

                text = errorMessage,

                color = Color(0xFFFF7560),

                fontSize = 14.sp

            )

        }



        Spacer(modifier = Modifier.height(18.dp))



        // Creation stays disabled while loading and while any field is blank; input of only spaces
        // counts as blank. The label switches to "Creando..." during loading.
        TvCreateActionButton(

            text = if (isLoading) {

                "Creando..."

            } else {

                "Crear Cuenta"

            },

            enabled = !isLoading &&

                email.isNotBlank() &&

                password.isNotBlank() &&

                confirmPassword.isNotBlank(),

            onClick = onCreateAccountClick,

            focusRequester = createFocus,

            upFocus = confirmPasswordFocus,

            downFocus = backFocus,

            primary = true

        )



        Spacer(modifier = Modifier.height(12.dp))



        // Back is disabled only while loading, so a request in flight cannot be abandoned from
        // this button.
        TvCreateActionButton(

            text = "Volver",

            enabled = !isLoading,

            onClick = onBackClick,

            focusRequester = backFocus,

            upFocus = createFocus,

            downFocus = emailFocus,

            primary = false

        )

    }

}



/**
 * Wraps OutlinedTextField with fixed dark colours and a focus-driven white outline. Up and down
 * focus targets are injected so D-pad movement follows the caller's chain instead of the default
 * search.
 */
@Composable

private fun TvCreateTextField(

    value: String,

    onValueChange: (String) -> Unit,

    label: String,

    focusRequester: FocusRequester,

    upFocus: FocusRequester,

    downFocus: FocusRequester,

    visualTransformation: VisualTransformation = VisualTransformation.None,

    keyboardOptions: KeyboardOptions = KeyboardOptions.Default,

    keyboardActions: KeyboardActions = KeyboardActions.Default

) {

    // Local state mirrors this field's focus. It is used only to pick the outer border.
    var focused by remember { mutableStateOf(false) }



    val colors = TextFieldDefaults.colors(

        focusedTextColor = Color.White,

        unfocusedTextColor = Color.White,

        focusedContainerColor = TvCreateCard,

        unfocusedContainerColor = TvCreateCard,

        cursorColor = TvCreateAccent,

        focusedIndicatorColor = Color.White,

        unfocusedIndicatorColor = Color(0xFF343A45),

        focusedLabelColor = Color.White,

        unfocusedLabelColor = TvCreateMuted

    )



    OutlinedTextField(

        value = value,

        onValueChange = onValueChange,

        modifier = Modifier

            .fillMaxWidth()

            .height(64.dp)

            .focusRequester(focusRequester)

            .focusProperties {

                up = upFocus

                down = downFocus

            }

            .onFocusChanged {

                // When unfocused, the border below collapses to 0dp and becomes transparent. The
                // 2dp white ring therefore appears only on the focused field.
                focused = it.isFocused

            }

            .border(

                width = if (focused) 2.dp else 0.dp,

                color = if (focused) Color.White else Color.Transparent,

                shape = RoundedCornerShape(16.dp)

            ),

        label = {

            Text(

                text = label,

                fontSize = 14.sp

            )

        },

        visualTransformation = visualTransformation,

        keyboardOptions = keyboardOptions,

        keyboardActions = keyboardActions,

        singleLine = true,

        shape = RoundedCornerShape(16.dp),

        colors = colors

    )

}



/**
 * A Box-based button that scales up slightly and gains a white border when focused. Its fill
 * reflects the enabled state and the primary or secondary role.
 */
@Composable

private fun TvCreateActionButton(

    text: String,

    enabled: Boolean,

    onClick: () -> Unit,

    focusRequester: FocusRequester,

    upFocus: FocusRequester,

    downFocus: FocusRequester,

    primary: Boolean,

    modifier: Modifier = Modifier

) {

    var focused by remember { mutableStateOf(false) }



    // Focus grows the button by 2%, which is about 1.2dp on the 58dp height. The change is
    // animated instead of jumping.
    val scale by animateFloatAsState(

        targetValue = if (focused) 1.02f else 1.0f,

        label = "tv_create_button_scale"

    )



    val shape = RoundedCornerShape(17.dp)



    // The disabled check comes first, so a disabled primary button shows the grey fill, not the
    // accent.
    val containerColor = when {

        !enabled -> Color(0xFF242932)

        primary -> TvCreateAccent

        else -> TvCreateCard

    }



    val borderColor = when {

        focused -> Color.White

        else -> Color(0xFF343A45)

    }



    val contentColor = when {

        !enabled -> Color(0xFF7B818B)

        else -> Color.White

    }



    // Scale is applied before the border and background, so the outline and fill grow together.
    Box(

        modifier = modifier

            .fillMaxWidth()

            .height(58.dp)

            .scale(scale)

            .focusRequester(focusRequester)

            .focusProperties {

                up = upFocus

                down = downFocus

            }

            .onFocusChanged {

                focused = it.isFocused

            }

            .border(

                border = BorderStroke(

                    width = if (focused) 2.dp else 1.dp,

                    color = borderColor

                ),

                shape = shape

            )

            .background(

                color = containerColor,

                shape = shape

            )

            .onPreviewKeyEvent {

                // Reads the platform KeyEvent to get the raw action and key code.
                val nativeEvent = it.nativeKeyEvent



                // Only the key-up of Enter, D-pad centre or numpad Enter counts. A held key
                // therefore triggers once, on release, and key-down events pass on untouched.
                val isConfirmKey = nativeEvent.action == AndroidKeyEvent.ACTION_UP &&

                    (

                        nativeEvent.keyCode == AndroidKeyEvent.KEYCODE_ENTER ||

                            nativeEvent.keyCode == AndroidKeyEvent.KEYCODE_DPAD_CENTER ||

                            nativeEvent.keyCode == AndroidKeyEvent.KEYCODE_NUMPAD_ENTER

                        )



                // Returning true consumes the key-up, so it does not travel further down to the
                // handlers below. When disabled or for other keys, false lets the event continue.
                if (enabled && isConfirmKey) {

                    onClick()

                    true

                } else {

                    false

                }

            }

            .clickable(

                enabled = enabled,

                onClick = onClick

            )

            .focusable(enabled = true),

        contentAlignment = Alignment.Center

    ) {

        // Explicit focusable(true) keeps the box in the focus chain even when clickable is
        // disabled. Without it, the up and down links could point at a control that can never take
        // focus.
        Text(

            text = text,

            color = contentColor,

            fontSize = 18.sp,

            fontWeight = FontWeight.SemiBold

        )

    }

}



/**
 * Treats each string as one row and each '1' character as a dark cell. Any other character leaves
 * the white card showing.
 */
@Composable

private fun TvCreateQrMatrixView(

    qrMatrix: List<String>,

    modifier: Modifier = Modifier

) {

    Canvas(

        modifier = modifier

    ) {

        if (qrMatrix.isEmpty()) {

            return@Canvas

        }



        val rows = qrMatrix.size

        // The widest row sets the column count. maxOfOrNull returns null only for an empty list.
        val columns = qrMatrix.maxOfOrNull { row ->

            row.length

        } ?: return@Canvas



        // Drawing is skipped when every row is an empty string.
        if (rows <= 0 || columns <= 0) {

            return@Canvas

        }



        // The smaller ratio keeps cells square and the whole grid inside the canvas. For example,
        // on a 210×210 canvas with 29 rows and 33 columns, cellSize = min(6.36, 7.24) = 6.36.
        val cellSize = min(

            size.width / columns.toFloat(),

            size.height / rows.toFloat()

        )



        // The padding centres the grid in whichever direction has spare room. Continuing the
        // example, verticalPadding = (210 − 29 × 6.36) / 2 ≈ 12.7, and horizontalPadding is 0.
        val horizontalPadding = (size.width - columns * cellSize) / 2f

        val verticalPadding = (size.height - rows * cellSize) / 2f

        // The rows are taken to include a 4-cell border on each side, so the module count is
        // columns − 8. A 21-module code with its border is 29 wide.
        val quietZoneSize = 4



        qrMatrix.forEachIndexed { rowIndex, rowValue ->

            rowValue.forEachIndexed { columnIndex, charValue ->

                if (charValue == '1') {

                    val left = horizontalPadding + columnIndex * cellSize

                    val top = verticalPadding + rowIndex * cellSize



                    // moduleCount comes only from the column count, so the bottom-left test uses
                    // the same number for rows. In effect, the matrix is treated as square.
                    val insideFinder = isFinderArea(

                        quietZoneSize = quietZoneSize,

                        moduleCount = columns - 8,

                        row = rowIndex,

                        column = columnIndex

                    )



                    // Finder cells are drawn as full squares so those patterns stay solid. All
                    // other modules become dots with radius 0.43 of a cell, which leaves a small
                    // gap between neighbours.
                    if (insideFinder) {

                        drawRect(

                            color = TvCreateBackground,

                            topLeft = Offset(left, top),

                            size = Size(cellSize, cellSize)

                        )

                    } else {

                        drawCircle(

                            color = TvCreateBackground,

                            radius = cellSize * 0.43f,

                            center = Offset(

                                x = left + cellSize / 2f,

                                y = top + cellSize / 2f

                            )

                        )

                    }

                }

            }

        }

    }

}



// Cells of the three finder patterns (with separators), shifted by the quiet-zone border.

private fun isFinderArea(

    quietZoneSize: Int,

    moduleCount: Int,

    row: Int,

    column: Int

): Boolean {

    // Subtracting the border converts canvas cell indices into module coordinates. The first
    // module becomes 0, and border cells become negative or ≥ moduleCount.
    val moduleRow = row - quietZoneSize

    val moduleColumn = column - quietZoneSize



    // The range −1..7 spans nine cells: one border cell, the seven-cell finder and its separator
    // at 7. For example, canvas cell (4, 4) maps to module (0, 0), which is inside this range.
    if (

        moduleRow in -1..7 &&

        moduleColumn in -1..7

    ) {

        return true

    }



    // This is the top-right finder. With moduleCount 21, the range 13..21 covers the separator at
    // 13, the finder at 14..20 and one border cell at 21.
    if (

        moduleRow in -1..7 &&

        moduleColumn in (moduleCount - 8)..moduleCount

    ) {

        return true

    }



    // This is the bottom-left finder, mirroring the top-right test with the row and column roles
    // swapped.
    return moduleRow in (moduleCount - 8)..moduleCount &&

        moduleColumn in -1..7

}
